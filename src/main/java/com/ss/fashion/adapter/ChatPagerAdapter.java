package com.ss.fashion.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;

import com.valtatec.R;
import com.ss.fashion.fragment.chat.ChatFragment;
import com.ss.fashion.fragment.chat.FriendSearchFragment;

/**
 * Chat tab pager. The page count comes from the chat_tabs string array, not from the switch below.
 */
public class ChatPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

    private String[] titles = new String[]{};
    private SparseArray<Fragment> fragments = new SparseArray<>();
    private Context context;

    public ChatPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        titles = context.getResources().getStringArray(R.array.chat_tabs);
        this.context = context;
    }

    /**
     * Return the Fragment associated with a specified position.
     *
     * @param position The position of the requested page
     */
    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        // Fragments are cached per position, so repeated requests for a page return the same
        // instance.
        if (fragments.get(position) == null) {
            switch (position) {
                // Position 1 is the friend search. Position 0 and any other position create a chat
                // fragment.
                case 1:
                    fragment = FriendSearchFragment.newInstance();
                    break;
                case 0:
                default:
                    fragment = ChatFragment.newInstance();
            }
            fragments.put(position, fragment);
        } else {
            fragment = fragments.get(position);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // If chat_tabs has more than two entries, every extra page is a chat fragment.
        return titles.length;
    }

    /**
     * Returns the title string that describes the specified page.
     *
     * @param position The position of the title requested
     * @return A title for the requested page
     */
    @Override
    public CharSequence getPageTitle(int position) {
        // Throws if position is outside the chat_tabs array.
        return titles[position];
    }

}
