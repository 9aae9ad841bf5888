/*
 * An Android screen that shows one list of strings, picked by an integer mode from the launching
 * intent's "GeneralListActivity" extra, and returns the tapped entry to its caller. loadItems
 * reads the mode and fills items either from fixed dictionary arrays or, for modes 5 to 7, from
 * region lookups. For region lookups it copies the names into items and keeps the full objects in
 * a parallel list. onCreate must call loadItems before building the adapter. On a tap, the result
 * intent carries either the region object at that row or the string, and the mode is used as the
 * result code.
 */
package com.oblanor.android.microloan.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.oblanor.android.microloan.R;
import com.oblanor.android.microloan.activity.BaseActivity;
import com.oblanor.android.microloan.adapter.StringListAdapter;
import com.oblanor.android.microloan.database.RegionDao;
import com.oblanor.android.microloan.model.DictionaryManager;
import com.oblanor.android.microloan.model.Item;
import com.oblanor.android.microloan.model.Province;
import com.oblanor.android.microloan.model.Record;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GeneralListActivity extends BaseActivity {
    private ListView listView;
    /**
     * The list mode, as loadItems read it; the click handler reads it.
     */
    private int selectedMode;
    /**
     * Row labels shown by the adapter; region modes append to this ArrayList in place, while
     * dictionary modes replace it with a fixed-size view of the array.
     */
    private List<String> items = new ArrayList<>();
    private List<Province> provinces = new ArrayList<>();
    private List<Item> cities = new ArrayList<>();
    private List<Record> districts = new ArrayList<>();
    StringListAdapter adapter;

    private void loadItems() {
        Intent intent = getIntent();
        selectedMode = intent.getIntExtra("GeneralListActivity", 0);
        // A missing extra yields mode 0, which falls to default: the list stays empty and the
        // title is left unchanged.
        switch (selectedMode) {
            case 1:
                items = Arrays.asList(DictionaryManager.educationLevels);
                setTitle("学历信息");
                break;
            case 2:
                items = Arrays.asList(DictionaryManager.maritalStatuses);
                setTitle("婚姻状况");
                break;
            case 3:
                items = Arrays.asList(DictionaryManager.housingTypes);
                setTitle("住房状况");
                break;
            case 4:
                items = Arrays.asList(DictionaryManager.workDurations);
                setTitle("当前居住城市生活数");
                break;
            case 5:
                provinces = RegionDao.getProvinces(this);
                // Names are appended in the same order as provinces, so row n maps to
                // provinces.get(n); the click handler relies on this, e.g. tapping row 2 returns
                // provinces.get(2).
                for (int i = 0; i < provinces.size(); i++) {
                    items.add(provinces.get(i).getRegionName());
                }
                setTitle("省份");
                break;
            case 6:
                // The caller must put a Province under "ProvinceData"; the cast result is
                // dereferenced at once with no null check.
                cities = RegionDao.getCities(this,
                        ((Province) intent.getSerializableExtra("ProvinceData")).getRegionId());
                for (int i = 0; i < cities.size(); i++) {
                    items.add(cities.get(i).getRegionName());
                }
                setTitle("城市");
                break;
            case 7:
                // Likewise the caller must put an Item under "CityData" for mode 7.
                districts = RegionDao.getCounties(this,
                        ((Item) intent.getSerializableExtra("CityData")).getRegionId());
                for (int i = 0; i < districts.size(); i++) {
                    items.add(districts.get(i).getRegionName());
                }
                setTitle("区县");
                break;
            case 8:
                items = Arrays.asList(DictionaryManager.occupations);
                setTitle("职业类型");
                break;
            case 9:
                items = Arrays.asList(DictionaryManager.incomeRanges);
                setTitle("月收入");
                break;
            case 10:
                items = Arrays.asList(DictionaryManager.jobTenures);
                setTitle("工作年限");
                break;
            default:
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_general_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the adapter is built because the adapter is created from items, which
        // loadItems may replace.
        loadItems();
        listView = (ListView) findViewById(R.id.list_view);

        adapter = new StringListAdapter(this, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Region modes return the whole object from the parallel list; every other mode
                // returns the label string.
                switch (selectedMode) {
                    case 5:
                        intent.putExtra("GeneralListActivity", provinces.get
                                (position));
                        break;
                    case 6:
                        intent.putExtra("GeneralListActivity", cities.get(position));
                        break;
                    case 7:
                        intent.putExtra("GeneralListActivity", districts.get(position));
                        break;
                    default:
                        intent.putExtra("GeneralListActivity", items.get(position));
                        break;
                }
                // The mode doubles as the result code, so the caller can tell which list answered,
                // e.g. a city pick comes back with code 6.
                setResult(selectedMode, intent);
                finish();
            }
        });
    }
}
