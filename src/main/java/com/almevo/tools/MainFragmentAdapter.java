/*
 * Feeds the tab pager: getItem builds position 0 as a MainFragment loaded with the image URL,
 * click URL and notice held here, and any other position as a WebFragment for webURL. The titles
 * list both names the tabs and sets how many pages exist.
 */
package com.almevo.tools;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Page 0 is the tools page, page 1 the web page. The setters must run before the adapter is
 * attached, because the pages take the values when they are created.
 */
public class MainFragmentAdapter extends FragmentPagerAdapter {

    private List<String> titles;
    private String clickURL;
    private String notice;
    private String imageURL;
    private String webURL;

    public MainFragmentAdapter(FragmentManager fm, List<String> titles) {
        super(fm);
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        // Only position 0 is the tools page; with more than two titles, every further page would
        // be another web page for the same webURL.
        if (position == 0) {
            MainFragment fragment = MainFragment.newInstance(titles.get(position));
            // The values are handed over once, at creation, so a setter called after this page
            // exists never reaches it.
            fragment.setImageURL(imageURL);
            fragment.setClickURL(clickURL);
            fragment.setNotice(notice);
            return fragment;
        }
        return WebFragment.newInstance(webURL);
    }

    @Override
    public int getCount() {
        // The count follows the titles list, so getItem is asked for every index the list holds.
        return titles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    public void setClickURL(String clickURL) {
        this.clickURL = clickURL;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public void setWebURL(String webURL) {
        this.webURL = webURL;
    }
}
