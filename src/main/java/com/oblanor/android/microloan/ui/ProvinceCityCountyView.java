/*
 * Three-level region picker that shows a province, city and county row, each of which opens
 * GeneralListActivity for a choice. The held Province, Item and Record are resolved top-down. Each
 * level is read from RegionDao by ID, or taken as the first entry when its ID is -1. A level with
 * no locally stored rows is handed to DictionaryManager to load. The @Subscribe methods for codes
 * 0, 1 and 2 take a province, city or county from an EventData and continue the cascade from
 * there. Callers start it with requestDataAndSetView or setAddressId, and onActivityResult applies
 * choices from the list screen.
 */
package com.oblanor.android.microloan.ui;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.oblanor.android.microloan.R;
import com.oblanor.android.microloan.activity.BaseActivity;
import com.oblanor.android.microloan.activity.user.GeneralListActivity;
import com.oblanor.android.microloan.database.RegionDao;
import com.oblanor.android.microloan.eventbus.EventBus;
import com.oblanor.android.microloan.eventbus.EventData;
import com.oblanor.android.microloan.eventbus.EventTarget;
import com.oblanor.android.microloan.eventbus.Subscribe;
import com.oblanor.android.microloan.model.DictionaryManager;
import com.oblanor.android.microloan.model.Item;
import com.oblanor.android.microloan.model.Province;
import com.oblanor.android.microloan.model.Record;
import com.oblanor.android.microloan.model.RegionBase;

import java.util.List;

public class ProvinceCityCountyView extends FrameLayout implements View.OnClickListener, EventTarget {

    private LayoutItemView mItemProvince;
    private LayoutItemView mItemCity;
    private LayoutItemView mItemCounty;
    private Context mContext;

    /**
     * These start as empty objects. initData or setAddressId writes their IDs in place before
     * setProvinceData reads them.
     */
    private Province provinceData = new Province();
    private Item cityData = new Item();
    private Record countyData= new Record();

    //服务
    private DictionaryManager dictionaryManager= DictionaryManager.getInstance();

    public ProvinceCityCountyView(Context context) {
        this(context, null);
    }

    public ProvinceCityCountyView(Context context, AttributeSet attrs) {
        this(context,attrs,-1);
    }

    public ProvinceCityCountyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext=context;
        // Registered on construction; onDestroy is the matching unregister.
        EventBus.getInstance().register(this);
        initView();
    }

    //初始化数据 这里只初始化省市县的ID,类型还不初始化
    private void initData(){
        // None of these IDs is -1, so setProvinceData looks each level up by them rather than
        // taking the first entry.
        provinceData.setRegionId(1);
        cityData.setRegionId(1);
        countyData.setRegionId(2802);
    }

    private void initView(){
        View view=LayoutInflater.from(mContext).inflate(R.layout.layout_province_city_county,this);
        mItemProvince= (LayoutItemView) view.findViewById(R.id.province);
        mItemProvince.setOnClickListener(this);
        mItemCity= (LayoutItemView) view.findViewById(R.id.city);
        mItemCity.setOnClickListener(this);
        mItemCounty= (LayoutItemView) view.findViewById(R.id.county);
        mItemCounty.setOnClickListener(this);
    }

    // 收取消息 ,更换View显示，检查市有无数据，没有获取数据
    // 获取县数据
   @Subscribe(code = 0)
    private void setCityData(EventData eventData){
        // Entered with a province under "province", from event code 0, from setProvinceData when
        // no cities are stored, or from onActivityResult after a city pick. It shows the province,
        // then resolves the city: the first entry if the city ID is -1, otherwise the city with
        // that ID.
        if(eventData!=null) {
            provinceData = (Province) eventData.get("province");
            mItemProvince.setTextDescribe(provinceData.getRegionName());

            List<Item> items= RegionDao.getCities(mContext, provinceData.getRegionId());

            // No cities are stored for this province, so DictionaryManager is asked to load them,
            // keeping the current city ID when one is set. The city and county rows are not
            // updated on this path.
            if (items==null){
                if (cityData.getRegionId() == -1) {
                    //直接根据省ID获取城市默认值
                    dictionaryManager.loadDefaultCity(mContext, provinceData.getRegionId());
                } else {
                    dictionaryManager.loadCities(mContext, provinceData.getRegionId(), cityData.getRegionId());
                }
            }else {
                if (cityData.getRegionId() == -1) {
                    cityData = RegionDao.getCities(mContext, provinceData.getRegionId())
                            .get(0);
                } else {
                    cityData = RegionDao.getCityById(mContext, cityData.getRegionId());
                }
                mItemCity.setTextDescribe(cityData.getRegionName());

                // If counties are stored, the county is resolved the same way. Otherwise
                // setCountyData is called with this city; it finds none and asks for them to be
                // loaded.
                if (RegionDao.getCounties(mContext, cityData.getRegionId()) != null) {
                    if (countyData.getRegionId() == -1) {
                        countyData = RegionDao.getCounties(mContext, cityData.getRegionId()).get(0);
                    } else {
                        countyData= RegionDao.getCountyById(mContext, countyData.getRegionId());
                    }
                    mItemCounty.setTextDescribe(countyData.getRegionName());
                }else {
                    EventData data = new EventData();
                    data.put("city", cityData);
                    setCountyData(data);
                }
            }
        }
    }

    //获取县区数据
    @Subscribe(code = 1)
    private void setCountyData(EventData eventData){
        // Entered with a city under "city", from event code 1 or from the cascades above. This is
        // the last level, so no further call follows.
        if(eventData!=null) {
            cityData = (Item) eventData.get("city");
            mItemCity.setTextDescribe(cityData.getRegionName());

            List<Record> items= RegionDao.getCounties(mContext, cityData.getRegionId());
            // Same as the city case: load through DictionaryManager when nothing is stored;
            // otherwise take the first county for ID -1, or the county with the held ID.
            if (items==null){
                if (countyData.getRegionId() == -1) {
                    //直接根据城市ID获取县区默认值
                    dictionaryManager.loadDefaultCounty(mContext, cityData.getRegionId());
                } else {
                    dictionaryManager.loadCounties(mContext, cityData.getRegionId(), countyData.getRegionId());
                }
            }else {
                if (countyData.getRegionId() == -1) {
                    countyData= RegionDao.getCounties(mContext, cityData.getRegionId())
                            .get(0);
                } else {
                    countyData=RegionDao.getCountyById(mContext, countyData.getRegionId());
                }
                mItemCounty.setTextDescribe(countyData.getRegionName());
            }
        }
    }

    private void setProvinceData(){
        // An empty province table hands the whole lookup to DictionaryManager with the held
        // province ID, and no row is updated here.
        if (RegionDao.isTableEmpty(mContext, "table_province")){
            dictionaryManager.loadProvinces(mContext, provinceData.getRegionId());
        }else {
            provinceData= RegionDao.getProvince(mContext, provinceData.getRegionId());
            mItemProvince.setTextDescribe(provinceData.getRegionName());

            // When no cities are stored, the else branch calls setCityData with the province; it
            // queries again, finds none and starts the city load.
            if (RegionDao.getCities(mContext, provinceData.getRegionId()) != null) {
                // 获取正确的cityid
                if (cityData.getRegionId() == -1) {
                    cityData = RegionDao.getCities(mContext, provinceData.getRegionId()).get(0);
                } else {
                    cityData = RegionDao.getCityById(mContext, cityData.getRegionId());
                }
                mItemCity.setTextDescribe(cityData.getRegionName());

                if (RegionDao.getCounties(mContext, cityData.getRegionId()) != null) {
                    // 获取正确的county id
                    if (countyData.getRegionId()==-1) {
                        countyData = RegionDao.getCounties(mContext, cityData.getRegionId()).get(0);
                    } else {
                        countyData = RegionDao.getCountyById(mContext, countyData.getRegionId());
                    }
                    mItemCounty.setTextDescribe(countyData.getRegionName());
                }else {
                    EventData data = new EventData();
                    data.put("city", cityData);
                    setCountyData(data);
                }
            }else {
                EventData data = new EventData();
                data.put("province", provinceData);
                setCityData(data);
            }
        }
    }

    @Subscribe(code = 2)
    public void countyWriteDatabaseFinsh(EventData data){
        // Event code 2 replaces the county with the "county" record and shows its name. It leaves
        // the province and city unchanged.
        if (data!=null){
            // 获取正确的county id
            countyData=(Record) data.get("county");
            mItemCounty.setTextDescribe(countyData.getRegionName());
        }
    }

    public Item getCity() {
        return cityData;
    }

    public Record getCounty() {
        return countyData;
    }

    public Province getProvince() {
        return provinceData;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Switches on resultCode 5, 6 or 7, the same numbers onClick uses as request code and
        // extra. Any other code, or a null Intent, changes nothing.
        if (data!=null){
            RegionBase regionBase= (RegionBase) data.getSerializableExtra("GeneralListActivity");
            switch (resultCode){
                case 5:
                    // Setting the city and county IDs to -1 makes setProvinceData pick the first
                    // city and the first county of the chosen province.
                    provinceData.setRegionId(-1);
                    cityData.setRegionId(-1);
                    countyData.setRegionId(-1);
                    provinceData= (Province) regionBase;
                    setProvinceData();
                    break;
                case 6:
                    // The county ID of -1 makes setCityData pick the first county. The chosen city
                    // keeps its own ID, so getCityById resolves it.
                    cityData.setRegionId(-1);
                    countyData.setRegionId(-1);
                    cityData= (Item) regionBase;
                    EventData eventData=new EventData();
                    eventData.put("province", provinceData);
                    setCityData(eventData);
                    break;
                case 7:
                    // A county pick needs no cascade: the record is stored and its name shown
                    // directly.
                    countyData= (Record) regionBase;
                    mItemCounty.setTextDescribe(regionBase.getRegionName());
                    break;
            }
        }
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        // The context must be a BaseActivity, or the cast throws ClassCastException. City and
        // county picks also pass the held province or city as an extra.
        switch (v.getId()){
            case R.id.province:
                Intent intentProvince=new Intent(mContext, GeneralListActivity.class);
                intentProvince.putExtra("GeneralListActivity", 5);
                ((BaseActivity) mContext).startActivityForResult(intentProvince, 5);
                break;
            case R.id.city:
                Intent intentCity=new Intent(mContext, GeneralListActivity.class);
                intentCity.putExtra("GeneralListActivity", 6);
                intentCity.putExtra("ProvinceData", provinceData);
                ((BaseActivity) mContext).startActivityForResult(intentCity, 6);
                break;
            case R.id.county:
                Intent intentCounty=new Intent(mContext, GeneralListActivity.class);
                intentCounty.putExtra("GeneralListActivity", 7);
                intentCounty.putExtra("CityData", cityData);
                ((BaseActivity) mContext).startActivityForResult(intentCounty, 7);
                break;

        }
    }

    public void onDestroy(){
        EventBus.getInstance().unregister(this);
    }

    /**
     * Resets to the default IDs from initData before resolving, which discards any address set
     * earlier.
     */
    public void requestDataAndSetView(){
        initData();
        setProvinceData();
    }

    /**
     * 获取并显示地址
     */
    public void setAddressId(int provinceId,int cityId,int countyId){
        // IDs are written into the held objects in place. Pass -1 for cityId or countyId to have
        // the first city or county of the parent chosen instead.
        provinceData.setRegionId(provinceId);
        cityData.setRegionId(cityId);
        countyData.setRegionId(countyId);

        setProvinceData();
    }

    /**
     * A disabled row no longer fires its click, so no list screen opens.
     */
    public void setViewDisable(){
        mItemProvince.setEnabled(false);
        mItemCity.setEnabled(false);
        mItemCounty.setEnabled(false);
    }

    public void setViewEnable(){
        mItemProvince.setEnabled(true);
        mItemCity.setEnabled(true);
        mItemCounty.setEnabled(true);
    }
}
