package com.ss.fashion.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ss.fashion.testing.Screens;
import com.ss.fashion.testing.StandInBackend;
import com.ss.fashion.utils.SharedPrefs;
import com.valtatec.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J40: the shop manager lists the signed-in user's shops and acts on them through the row's swipe actions. */
@RunWith(RobolectricTestRunner.class)
public class ShopManagerActivityTest {

    @Rule
    public final StandInBackend backend = new StandInBackend();

    @Test
    public void listsMyShopsAndDeletesOneWithAReason() throws Exception {
        ShopManagerActivity screen = open(2, false);
        assertTrue(Screens.texts(screen).containsAll(java.util.Arrays.asList("Áo Dài Lan Anh", "Phong Cách Nam")));

        row(screen, 0, R.id.delete).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.reject_delete_reason)).setText("Đóng cửa");
        dialog.findViewById(R.id.btn_apply).performClick();

        Screens.await(() -> backend.get().find("stores", "id", "2") == null);
        assertEquals("Đóng cửa", backend.get().find("deletedStores", "id", "2").get("rejectDeleteReason").getAsString());
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.rv_shop_list)).getAdapter().getItemCount());
    }

    public static void signIn(int userId, boolean admin) {
        SharedPrefs.putString("isLogin", "YES");
        SharedPrefs.putInt("userid", userId);
        SharedPrefs.putString("userToken", "seed-" + userId);
        SharedPrefs.putBoolean("superUser", admin);
        SharedPrefs.putBoolean("adminUser", admin);
        SharedPrefs.putString("userRole", admin ? "ADMIN" : "USER");
    }

    static ShopManagerActivity open(int userId, boolean admin) throws Exception {
        signIn(userId, admin);
        SharedPrefs.putInt("introcount", 2);
        ShopManagerActivity screen = (ShopManagerActivity) Screens.launch(new Intent(
                org.robolectric.RuntimeEnvironment.getApplication(), ShopManagerActivity.class));
        Screens.await(() -> ((RecyclerView) screen.findViewById(R.id.rv_shop_list)).getChildCount() > 0);
        return screen;
    }

    /** The view with this id in the row that shows this shop's name. */
    static View row(Activity screen, String name, int id) {
        RecyclerView list = screen.findViewById(R.id.rv_shop_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.tv_name_store)).getText().toString())) {
                return list.getChildAt(i).findViewById(id);
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static View row(Activity screen, int index, int id) {
        View view = ((RecyclerView) screen.findViewById(R.id.rv_shop_list)).getChildAt(index).findViewById(id);
        assertNotNull(view);
        return view;
    }
}
