/*
 * Each load method shows the shared loading dialog and asks ApiClient for a list. When the
 * callback returns, it hides the dialog on success and on error alike. On success it saves every
 * entry, then posts one entry. The lists nest, so loading cities needs a province id and loading
 * counties needs a city id, which callers usually take from an earlier posted entry. The static
 * string arrays hold fixed option labels for the form pickers.
 */
package com.oblanor.android.microloan.model;

import android.content.Context;

import com.oblanor.android.microloan.Util.DialogUtils;
import com.oblanor.android.microloan.database.RegionDao;
import com.oblanor.android.microloan.dialog.LoadingDialog;
import com.oblanor.android.microloan.eventbus.EventBus;
import com.oblanor.android.microloan.api.ApiClient;

import java.util.List;

/**
 * Singleton that fetches province, city and county lists, stores each entry through RegionDao, and
 * posts the chosen entry on EventBus. Event codes are 0 for "province", 1 for "city" and 2
 * for "county".
 */
public class DictionaryManager {

    /**
     * Created on the first getInstance call and returned on every later call.
     */
    private static DictionaryManager instance;
    
    private ApiClient dataRepository;
    /**
     * Shared by every load method; only one dialog is tracked at a time, and it is reset to null
     * when dismissed so that the next show creates a fresh one.
     */
    private LoadingDialog loadingDialog;

    /**
     * The keyword final fixes only the array reference, so the elements of these public arrays can
     * still be reassigned.
     */
    public final static String [] educationLevels = {"小学", "初中", "高中", "中专", "大专", "本科", "硕士及大专", "其它"};
    public final static String [] maritalStatuses = {"已婚", "未婚", "离异", "丧偶"};
    public final static String [] housingTypes = {"租房", "自有住房", "借住", "其它"};
    public final static String [] workDurations = {"不足半年", "6-11月", "1-3年", "3-5年", "5年以上"};
    public final static String [] occupations = {"工薪阶层", "农民", "小业主", "临时工", "自由职业者", "学生", "无业"};
    public final static String [] incomeRanges = {"1000以下", "1000-2000", "2000-4000", "4000-6000", "6000-10000", "10000以上"};
    public final static String [] jobTenures = {"不足半年", "6-11个月", "1-3年", "3-5年", "5年以上"};;
        
    private DictionaryManager() {
        // requireInstance is called once, here, so the ApiClient obtained at first use handles
        // every later request.
        dataRepository = ApiClient.requireInstance();
    }

    public static DictionaryManager getInstance() {
        if (instance == null) {
            instance = new DictionaryManager();
        }
        return instance;
    }

    /**
     * Posts only an entry whose id equals defaultProvinceId. With no match, every entry is still
     * saved but no event is sent. If two entries share that id, each is posted. Example: a default
     * of 5 with ids 1 to 30 posts once, for id 5.
     */
    public final void loadProvinces(final Context context, final int defaultProvinceId) {
        toggleLoading(true, context);
        dataRepository.getProvinces(new ApiClient.ResultCallback<List<Province>>() {
            @Override
            public void onSuccess(List<Province> data) {

                // The dialog is hidden before the entries are saved, so the save loop runs with no
                // spinner shown.
                toggleLoading(false, context);
                for (int i = 0; i< data.size(); i++) {
                    RegionDao.saveProvince(context, data.get(i));
                    if (data.get(i).getRegionId() == defaultProvinceId) {
                        EventBus.getInstance().post(context, 0, "province", data.get(i));
                    }
                }
            }

            @Override
            public void onError(String msg, String errorCode, String errorField) {
                // On error the dialog is hidden; msg and the codes are not used and nothing is
                // posted, so listeners receive no event.
                toggleLoading(false, context);
            }
        });
    }

    /**
     * provinceId picks which list the server returns; defaultCityId picks which saved entry is
     * posted under code 1, matched the same way as in loadProvinces.
     */
    public final void loadCities(final Context context, int provinceId, final int defaultCityId) {
        toggleLoading(true, context);
        dataRepository.loadCities(provinceId, new ApiClient.ResultCallback<List<Item>>() {
            @Override
            public void onSuccess(List<Item> data) {

                toggleLoading(false, context);

                for (int i = 0; i < data.size(); i++) {
                    RegionDao.saveCity(context, data.get(i));
                    if (data.get(i).getRegionId() == defaultCityId) {
                        EventBus.getInstance().post(context, 1, "city", data.get(i));
                    }

                }
            }

            @Override
            public void onError(String msg, String errorCode, String errorField) {
                toggleLoading(false, context);
            }
        });
    }

    /**
     * A show is skipped while a dialog is already on screen, so overlapping loads share one
     * dialog, and the first callback to return hides it for all of them.
     */
    public void toggleLoading(boolean show, Context context) {
        if (show) {
            if (loadingDialog == null || !loadingDialog.isShowing()) {
                loadingDialog = DialogUtils.showLoadingDialog(context);
            }
        }
        else {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }
    }

    /**
     * Unlike loadCities, this saves all entries and then posts the first entry of the list instead
     * of searching by id.
     */
    public final void loadDefaultCity(final Context context, int provinceId) {
        toggleLoading(true, context);
        dataRepository.loadCities(provinceId, new ApiClient.ResultCallback<List<Item>>() {
            @Override
            public void onSuccess(List<Item> data) {

                toggleLoading(false, context);
                for (int i = 0; i< data.size(); i++) {
                    RegionDao.saveCity(context, data.get(i));
                }
                // data.get(0) needs a non-empty list; an empty result throws
                // IndexOutOfBoundsException after the dialog is already hidden.
                EventBus.getInstance().post(context, 1, "city", data.get(0));
            }

            @Override
            public void onError(String msg, String errorCode, String errorField) {
                toggleLoading(false, context);
            }
        });
    }

    /**
     * Same pattern as loadCities, one level down: cityId picks the list and defaultCountyId picks
     * the entry posted under code 2.
     */
    public final void loadCounties(final Context context, int cityId, final int defaultCountyId) {
        toggleLoading(true, context);
        dataRepository.loadCounties(cityId, new ApiClient.ResultCallback<List<Record>>() {
            @Override
            public void onSuccess(List<Record> data) {

                toggleLoading(false, context);
                for (int i = 0; i < data.size(); i++) {
                    RegionDao.saveCounty(context, data.get(i));
                    if (data.get(i).getRegionId() == defaultCountyId) {
                        EventBus.getInstance().post(context, 2, "county", data.get(i));
                    }

                }
            }

            @Override
            public void onError(String msg, String errorCode, String errorField) {
                toggleLoading(false, context);
            }
        });
    }

    /**
     * Posts the first county of the list under code 2 after saving them all, as loadDefaultCity
     * does for cities.
     */
    public final void loadDefaultCounty(final Context context, int cityId) {
        toggleLoading(true, context);
        dataRepository.loadCounties(cityId, new ApiClient.ResultCallback<List<Record>>() {
            @Override
            public void onSuccess(List<Record> data) {
                toggleLoading(false, context);

                for (int i = 0; i< data.size(); i++) {
                    RegionDao.saveCounty(context, data.get(i));
                }
                // An empty list makes this get(0) throw, just as in loadDefaultCity.
                EventBus.getInstance().post(context, 2, "county", data.get(0));
            }

            @Override
            public void onError(String msg, String errorCode, String errorField) {
                toggleLoading(false, context);
            }
        });
    }
}
