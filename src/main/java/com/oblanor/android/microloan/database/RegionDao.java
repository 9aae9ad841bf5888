/*
 * Static data-access methods that read and write the province, city and county tables through the
 * DatabaseHelper singleton. The save methods map a model object to ContentValues and insert one
 * row without checking for an existing one. The lookups run a parameterised query on one id
 * column, walk the cursor building model objects by column position, then close the cursor and the
 * helper. The list lookups return null instead of an empty list when nothing matches. The single
 * lookups return null when no row matches, or the last row read when several share the id.
 */
package com.oblanor.android.microloan.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.oblanor.android.microloan.model.Item;
import com.oblanor.android.microloan.model.Province;
import com.oblanor.android.microloan.model.Record;

import java.util.ArrayList;
import java.util.List;

public class RegionDao {
	private static final String TABLE_PROVINCE = "table_province";
	private static final String TABLE_CITY = "table_city";
	private static final String TABLE_COUNTY = "table_county";

	private static final String ID = "id";
	private static final String PROVINCE_ID = "provinceId";
	private static final String CITY_ID = "cityId";
	private static final String COUNTY_ID = "countyId";
	private static final String NAME = "name";

	/**
	 * Ids are bound as strings against text columns, so matching is string equality: provinceId 11
	 * becomes "11" and matches a stored "11" but not "011".
	 */
	private static final String WHERE_PROVINCEID_EQUALS = PROVINCE_ID + "=?";
	private static final String WHERE_CITYID_EQUALS = CITY_ID + "=?";
	private static final String WHERE_COUNTYID_EQUALS = COUNTY_ID + "=?";

	/**
	 * The cursor is read by index, so this order sets the constructor arguments: index 0 is
	 * provinceId and index 1 is name.
	 */
	private static final String[] PROVINCE_COLUMNS = { PROVINCE_ID, NAME };
	private static final String[] CITY_COLUMNS = { PROVINCE_ID, CITY_ID, NAME };
	private static final String[] COUNTY_COLUMNS = { CITY_ID, COUNTY_ID, NAME };

	/**
	 * 根据provinceid获取province信息
	 */
	public static Province getProvince(Context context, int provinceId) {
		// Stays null when the query returns no rows.
		Province province = null;
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
		Cursor cursor = databaseHelper.query(TABLE_PROVINCE, PROVINCE_COLUMNS,
				WHERE_PROVINCEID_EQUALS,
				new String[] { String.valueOf(provinceId) }, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			// Each row overwrites province, so with duplicate provinceId rows the last one read is
			// returned.
			while (!cursor.isAfterLast()) {
				// provinceId is stored as text but is read back here with getInt.
				province = new Province(cursor.getInt(0), cursor.getString(1));
				cursor.moveToNext();
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		// This closes the shared helper's database; the next getInstance call returns the same
		// helper, which reopens the database on demand.
		databaseHelper.close();
		return province;
	}

	/**
	 * 获取Province结果集List
	 */
	public static List<Province> getProvinces(Context context) {
		List<Province> provinces = new ArrayList<Province>();
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
		Cursor cursor = databaseHelper.query(TABLE_PROVINCE, PROVINCE_COLUMNS,
				null, null, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				provinces.add(new Province(cursor.getInt(0), cursor.getString(1)));
				cursor.moveToNext();
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		databaseHelper.close();
		// An empty result comes back as null, so callers must check for null rather than for an
		// empty list.
		return provinces.size() == 0 ? null : provinces;
	}

	/**
	 * 插入City记录
	 */
	public static void saveCity(Context context, Item city) {
		ContentValues contentValues = new ContentValues();
		// Nothing checks for an existing row, so saving the same city twice stores two rows.
		contentValues.put(PROVINCE_ID, city.getProvinceId());
		contentValues.put(CITY_ID, city.getRegionId());
		contentValues.put(NAME, city.getRegionName());
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
		// The row id from insert is discarded, and the id nullColumnHack matters only for empty
		// values, which never happens here.
		databaseHelper.insert(TABLE_CITY, ID, contentValues);
	}

	/**
	 * 插入county记录
	 */
	public static void saveCounty(Context context, Record county) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(CITY_ID, county.getCityId());
		contentValues.put(COUNTY_ID, county.getRegionId());
		contentValues.put(NAME, county.getRegionName());
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
		// Like saveCity, this inserts unconditionally and ignores the returned row id.
		databaseHelper.insert(TABLE_COUNTY, ID, contentValues);
	}

	/**
	 * 插入省份记录
	 */
	public static void saveProvince(Context context, Province province) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(PROVINCE_ID, province.getRegionId());
		contentValues.put(NAME, province.getRegionName());
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
		// Unlike the query methods, the insert path closes only the database and not the helper.
		databaseHelper.insert(TABLE_PROVINCE, ID, contentValues);
	}

	/**
	 * 判断表单是否为空
	 */
	public static boolean isTableEmpty(Context context, String tableName) {
		// Reads through the database directly instead of helper.query, and leaves the database
		// open afterwards.
		SQLiteDatabase sqLiteDatabase = DatabaseHelper.getInstance(context)
				.getReadableDatabase();
		// The table name goes into the SQL text as given, because a table name cannot be bound as
		// an argument. It must name an existing table, or rawQuery throws an SQLiteException.
		Cursor cursor = sqLiteDatabase.rawQuery("select * from " + tableName,
				null);
		// Any row at all makes this false, and an empty table makes it true.
		boolean empty = cursor.getCount() == 0;
		cursor.close();
		return empty;
	}

	/**
	 * 根据provinceId获取其所有城市
	 */
	public static List<Item> getCities(Context context, int provinceId) {
		List<Item> cities = new ArrayList<Item>();
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
		// The cursor columns provinceId, cityId and name are passed to Item in that order.
		Cursor cursor = databaseHelper.query(TABLE_CITY, CITY_COLUMNS,
				WHERE_PROVINCEID_EQUALS,
				new String[] { String.valueOf(provinceId) }, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				cities.add(new Item(cursor.getInt(0), cursor.getInt(1), cursor
						.getString(2)));
				cursor.moveToNext();
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		databaseHelper.close();
		// No matching city gives null, not an empty list.
		return cities.size() == 0 ? null : cities;
	}

	/**
	 * 根据cityId获取city信息
	 */
	public static Item getCityById(Context context, int cityId) {
		Item city = null;
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
		// Duplicate cityId rows collapse to the last one read.
		Cursor cursor = databaseHelper.query(TABLE_CITY, CITY_COLUMNS,
				WHERE_CITYID_EQUALS, new String[] { String.valueOf(cityId) },
				null, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				city = new Item(cursor.getInt(0), cursor.getInt(1),
						cursor.getString(2));
				cursor.moveToNext();
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		databaseHelper.close();
		return city;
	}

	/**
	 * 根据cityid获取所有其下所有区县
	 */
	public static List<Record> getCounties(Context context, int cityId) {
		List<Record> counties = new ArrayList<Record>();
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
		// The cursor columns cityId, countyId and name are passed to Record in that order.
		Cursor cursor = databaseHelper.query(TABLE_COUNTY, COUNTY_COLUMNS,
				WHERE_CITYID_EQUALS, new String[] { String.valueOf(cityId) },
				null, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				counties.add(new Record(cursor.getInt(0), cursor.getInt(1),
						cursor.getString(2)));
				cursor.moveToNext();
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		databaseHelper.close();
		// No matching county gives null, not an empty list.
		return counties.size() == 0 ? null : counties;
	}

	/**
	 * 根据countyid获取信息
	 */
	public static Record getCountyById(Context context, int countyId) {
		Record county = null;
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
		// Duplicate countyId rows collapse to the last one read, and no match leaves county null.
		Cursor cursor = databaseHelper.query(TABLE_COUNTY, COUNTY_COLUMNS,
				WHERE_COUNTYID_EQUALS,
				new String[] { String.valueOf(countyId) }, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				county = new Record(cursor.getInt(0), cursor.getInt(1),
						cursor.getString(2));
				cursor.moveToNext();
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		databaseHelper.close();
		return county;
	}
}
