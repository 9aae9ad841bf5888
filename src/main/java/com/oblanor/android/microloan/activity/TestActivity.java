/*
 * Developer screen that lists named API environments and switches the app to one on tap. envNames,
 * envUrls and envHosts are parallel arrays: index i of each describes the same environment, and a
 * list row's position is that index. A tap writes the URL and host to AppState, and the toast asks
 * the user to restart the app for the switch to apply.
 */
package com.oblanor.android.microloan.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.oblanor.android.microloan.R;

public class TestActivity extends BaseActivity {

    private ListView listView;

    /**
     * All three arrays must keep the same order and length, since getCount uses envNames.length
     * and a tap reads the other two arrays at the same position.
     */
    private String[] envNames = {"线上环境", "主要测试路径", "张三", "李四", "王五", "赵六", "孙七"};
    private String[] envUrls = {"https://api.lender.example/v1/", "http://microloan-site-test-env.staging.example/", "http://10.106.162.70:9000/", "http://10.106.162.68:9000/", "http://10.106.162.100:9000/", "http://10.106.162.101:9000/", "http://10.106.162.98:9000/" };
    /**
     * Each entry is either a domain suffix starting with a dot or a bare host address, paired with
     * the URL at the same index.
     */
    private String[] envHosts = {".lender.example", ".staging.example", "10.106.162.70", "10.106.162.68", "10.106.162.100", "10.106.162.101", "10.106.162.98" };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_test;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //initialize listview
        listView = (ListView) findViewById(R.id.list_view);
        EnvironmentAdapter adapter = new EnvironmentAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //环境切换
                appState.setApiUrl(envUrls[position]);
                appState.setApiHost(envHosts[position]);
                Toast.makeText(TestActivity.this, "(" + envNames[position] + ")切换成功，退出app重新进入", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows each envNames entry as one text row, with the row position doubling as the item id.
     */
    public class EnvironmentAdapter extends BaseAdapter {

        private Context context;

        public EnvironmentAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return envNames.length;
        }

        @Override
        public Object getItem(int position) {
            return envNames[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated and its TextView kept in a ViewHolder set as the view's tag; a
            // recycled row takes the holder back from the tag and skips the lookup.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.text_item, null);
                holder = new ViewHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.text_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.nameText.setText(envNames[position]);
            return convertView;
        }

        class ViewHolder {
            TextView nameText;
        }
    }
}
