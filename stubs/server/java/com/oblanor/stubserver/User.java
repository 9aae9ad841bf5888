package com.oblanor.stubserver;

// Part of the stand-in for the loan company's backend server (see StubServer): one registered
// user with the application steps and cards that the app sends.

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class User {
    final long id;
    final String phone;
    final long registerDate;
    String salt;
    String passwordHash;
    double latitude;
    double longitude;

    // application steps; null or false until filled
    Map<String, String> personal;
    Map<String, String> finance;
    List<Object> contacts;
    String idPhotoUrl;
    boolean ispAuthorised;
    Map<String, Object> lendCard;
    boolean scoredItemsSeen;

    // money-saving items
    String taobaoAccount;
    String invitedBy;
    final List<String> creditCards = new ArrayList<String>();
    final Set<String> sns = new HashSet<String>();

    final Set<String> pushChannels = new HashSet<String>();
    Map<String, Object> repayCard;

    User(long id, String phone, long registerDate) {
        this.id = id;
        this.phone = phone;
        this.registerDate = registerDate;
    }
}
