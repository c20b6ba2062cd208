/*
 * Shows the database's web tabs of type 4 as a list, one text row per tab, and highlights the row
 * whose url matches the page currently open. The tab list is loaded in the constructor and again
 * by refresh, and both refresh and setCurrentUrl notify the adapter so that visible rows are
 * rebuilt. Clicks go to the listener given to setOnMenuItemClickListener, and each row's tag holds
 * its WebTab for that listener.
 */
package com.dorrevik.ui.ucenter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrevik.db.DatabaseUtil;
import com.dorrevik.to.WebTab;
import com.dorrevik.util.R;

import java.util.List;

/**
 * 浏览器的导航菜单，列出类型为4的网页标签
 */
public class CommonNavigationMenu extends ListView {

    /** 菜单项对应的网页标签 */
    private List<WebTab> tabs;
    /** 当前网页地址 */
    private String currentUrl;

    /**
     * Reads the outer tabs field on every call, so a list replaced by refresh takes effect at the
     * next notifyDataSetChanged.
     */
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public Object getItem(int position) {
            return tabs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the ListView offers one, so text, tag and activated state
            // must be set again for each position.
            TextView item = (TextView) (convertView != null ? convertView : LayoutInflater
                    .from(getContext()).inflate(R.layout.dcn_common_navigation_menu_item, parent, false));
            WebTab tab = tabs.get(position);
            item.setText(tab.title);
            item.setTag(tab);
            item.setActivated(tab.url != null && tab.url.equalsIgnoreCase(currentUrl));
            return item;
        }
    };

    public CommonNavigationMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Tabs must be loaded before setAdapter, because ListView asks the adapter for its count
        // as soon as the adapter is attached.
        tabs = DatabaseUtil.getInstance(context).getWebTabs(4);
        setAdapter(adapter);
    }

    /**
     * 标记当前网页对应的菜单项
     */
    public void setCurrentUrl(String url) {
        currentUrl = url;
        adapter.notifyDataSetChanged();
    }

    public void setOnMenuItemClickListener(OnItemClickListener listener) {
        setOnItemClickListener(listener);
    }

    /**
     * 重新加载菜单项
     */
    public void refresh() {
        tabs = DatabaseUtil.getInstance(getContext()).getWebTabs(4);
        adapter.notifyDataSetChanged();
    }
}
