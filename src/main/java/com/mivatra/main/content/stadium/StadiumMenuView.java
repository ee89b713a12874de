/*
 * A ballpark menu variant that puts four fixed, locally defined entries ahead of the
 * server-supplied menu. setData writes a JSON text whose ids are drawable resource ids and parses
 * it into MenuData. It then adds a full-width row for entry 0, a two-column row for entries 1 and
 * 2, and a full-width row for entry 3. Finally it hands the passed data to the parent class, which
 * appends its own rows. All taps go through the parent's ClickListener to the content click
 * listener.
 */
package com.mivatra.main.content.stadium;

import android.content.Context;
import android.util.AttributeSet;

import com.mivatra.R;
import com.mivatra.main.content.top.ballpark.BallparkMenuItem1View;
import com.mivatra.main.content.top.ballpark.BallparkMenuItem2View;
import com.mivatra.main.content.top.ballpark.BallparkMenuView;
import com.mivatra.main.model.menu.MenuData;
import com.mivatra.main.util.ApiEndpoints;
import com.mivatra.main.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class StadiumMenuView extends BallparkMenuView {

    public StadiumMenuView(Context context) {
        super(context);
    }

    public StadiumMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StadiumMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public StadiumMenuView setData(MenuData data) {
        try {

            // Each id is a drawable resource id written as a decimal string, so the row views can
            // turn it back into a resource with Integer.parseInt in their setNativeData methods.
            // The selectors come from string resources, and the last page_url comes from
            // ApiEndpoints.
            String dataString = "{\n" +
                    "  \"menu\": [\n" +
                    "    {\n" +
                    "      \"id\": \"" + Integer.toString(R.drawable.btn_stadium) + "\",\n" +
                    "      \"page_title\": \"チケットマイページ\",\n" +
                    "      \"page_url\": \"\",\n" +
                    "      \"selector\": \"" + context.getString(R.string.selector_ticketSso) +"\"\n" +
                    "      },\n" +
                    "    {\n" +
                    "      \"id\": \"" + Integer.toString(R.drawable.btn_rpay) + "\",\n" +
                    "      \"page_title\": \"楽天ペイ\",\n" +
                    "      \"selector\": \"" + context.getString(R.string.selector_rakuten_pay) + "\",\n" +
                    "      \"talk_text\": \"楽天ペイ\"\n" +
                    "      },\n" +
                    "    {\n" +
                    "      \"id\": \"" + Integer.toString(R.drawable.btn_edy) + "\",\n" +
                    "      \"page_title\": \"楽天Edy\",\n" +
                    "      \"selector\": \"" + context.getString(R.string.selector_rakuten_edy) + "\",\n" +
                    "      \"talk_text\": \"楽天Edy\"\n" +
                    "      },\n" +
                    "    {\n" +
                    "      \"id\": \"" + Integer.toString(R.drawable.btn_te) + "\",\n" +
                    "      \"page_title\": \"マイページ\",\n" +
                    "      \"page_url\": \"" + ApiEndpoints.getSsoFanclubUrl() + "\",\n" +
                    "      \"selector\": \"" + context.getString(R.string.selector_webviewFanclubSso) + "\"\n" +
                    "      }\n" +
                    "  ]\n" +
                    "}";
            JSONObject jsonObject = new JSONObject( dataString );
            MenuData menuData = new MenuData();
            // Indices 0 to 3 used below match the four entries written above, in order; adding or
            // removing an entry here means changing those indices too.
            menuData.set( jsonObject, "menu");

            // 1列表示
            BallparkMenuItem1View menuItemView;
            MenuData.Menu menu = menuData.menuList.get(0);
            // new ClickListener() is BallparkMenuView's inner class, so taps on these fixed rows
            // reach the same content click listener as the server rows.
            menuItemView = new BallparkMenuItem1View(context).setNativeData(menu).setClickListener(new ClickListener());
            parent.addView(menuItemView);

            // 2列表示
            MenuData.Menu menuLeft = menuData.menuList.get(1);
            BallparkMenuItem2View menuItem2View = new BallparkMenuItem2View(context);
            menuItem2View.setNativeDataLeft(menuLeft).setLeftClickListener(new ClickListener());
            menuItem2View.setNativeDataRight(menuData.menuList.get(2)).setRightClickListener(new ClickListener());
            parent.addView(menuItem2View);

            // 1列表示
            menu = menuData.menuList.get(3);
            menuItemView = new BallparkMenuItem1View(context).setNativeData(menu).setClickListener(new ClickListener());
            parent.addView(menuItemView);
        } catch (JSONException e) {
            LogUtil.logDebugWithTag("StadiumMenuView"," setData() JSONException e:"+e );
        }

        // Server rows are appended to parent after the fixed ones, so they appear beneath them.
        super.setData(data);

        return this;
    }

    @Override
    public StadiumMenuView setContentClickListener(ContentClickListener contentClickListener) {
        // The override widens the parent's protected method to public and returns StadiumMenuView
        // so calls can be chained.
        super.setContentClickListener(contentClickListener);
        return this;
    }

}
