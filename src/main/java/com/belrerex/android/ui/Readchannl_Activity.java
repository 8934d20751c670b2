/*
 * Lists the user's channels, loaded once from DBChannelLogic. When a row is tapped, that channel's
 * id is saved through ShareTools as the reading channel and the list is redrawn. The back button
 * closes the screen.
 */
package com.belrerex.android.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belrerex.android.R;
import com.belrerex.android.core.BaseActivity;
import com.belrerex.android.entity.NavigateItem;
import com.belrerex.android.logic.db.DBChannelLogic;
import com.belrerex.android.toolbox.ShareTools;
import com.belrerex.android.ui.adapter.ReadChannel_Adapter;

import java.util.List;

public class Readchannl_Activity extends BaseActivity {

    private ListView channel_listview;
    private ReadChannel_Adapter adapter;
    private List<NavigateItem> navItems;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.readchannl_layout);
        initView();
        initListener();
    }

    private void initView(){
        channel_listview = (ListView) findViewById(R.id.channel_listview);
        // The same list instance feeds the adapter and the click handler, so the position passed
        // to onItemClick indexes the tapped channel.
        navItems = DBChannelLogic.getUserChannels();
        adapter = new ReadChannel_Adapter(this,navItems);
        channel_listview.setAdapter(adapter);
    }

    private void initListener(){
        channel_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ShareTools.saveReadChannelId(navItems.get(position).getId());
                // navItems itself is unchanged; only the saved channel id differs when the list is
                // redrawn.
                adapter.notifyDataSetChanged();
            }
        });

        findViewById(R.id.readchannl_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }
}
