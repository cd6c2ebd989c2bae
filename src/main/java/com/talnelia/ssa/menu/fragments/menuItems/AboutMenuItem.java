package com.talnelia.ssa.menu.fragments.menuItems;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnelia.ssa.R;

public class AboutMenuItem extends MenuItem {

    protected LinearLayout _titleLayout;
    protected TextView _titleLabel;
    protected LinearLayout _versionLayout;
    protected TextView _versionLabel;
    protected LinearLayout _webSiteLayout;
    protected TextView _webSiteLabel;
    protected LinearLayout _copyrightLayout;
    protected TextView _copyrightLabel;

    public AboutMenuItem(Context context) {
        super(context);
    }

    @Override
    public void create() {
        // Orientation is set before the early return, so even an empty item is vertical.
        setOrientation(LinearLayout.VERTICAL);

        if (_settingsManager == null || _context == null)
            // It is not initialized: we have nothing to draw
            return;

        _titleLayout = new LinearLayout(getContext());
        _titleLayout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // Margins are given in dp and converted to pixels; the title gets 20 above and below, the
        // middle rows 10.
        params.setMargins(0, dpToPx(20), 0, dpToPx(20));
        _titleLayout.setLayoutParams(params);
        _titleLabel = new TextView(getContext());
        String textLabel = _context.getString(R.string.about_menu_item_title);
        _titleLabel.setText(textLabel);
        _titleLabel.setTextColor(Color.BLACK);
        // COMPLEX_UNIT_PX is needed because getDimension already returns pixels; the one-argument
        // setTextSize would treat them as sp and scale them again.
        _titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.menu_item_title_text_size));

        _versionLayout = new LinearLayout(getContext());
        _versionLayout.setGravity(Gravity.START);
        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        params.setMargins(0, dpToPx(10), 0, dpToPx(10));
        _versionLayout.setLayoutParams(params);
        _versionLabel = new TextView(getContext());
        // This fixed version text fills the placeholder in the version format resource, which must
        // therefore accept a String.
        String version = "1.0.2";
        textLabel = String.format(_context.getString(R.string.about_menu_item_version_text), version);
        _versionLabel.setText(textLabel);
        _versionLabel.setTextColor(Color.BLACK);
        _versionLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.menu_item_title_text_size));

        _webSiteLayout = new LinearLayout(getContext());
        _webSiteLayout.setGravity(Gravity.START);
        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        params.setMargins(0, dpToPx(10), 0, dpToPx(10));
        _webSiteLayout.setLayoutParams(params);
        _webSiteLabel = new TextView(getContext());
        textLabel = _context.getString(R.string.about_menu_item_website_text);
        _webSiteLabel.setText(textLabel);
        _webSiteLabel.setTextColor(Color.BLACK);
        _webSiteLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.menu_item_title_text_size));

        _copyrightLayout = new LinearLayout(getContext());
        _copyrightLayout.setGravity(Gravity.CENTER);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, dpToPx(10), 0, 0);
        _copyrightLayout.setLayoutParams(params);
        _copyrightLabel = new TextView(getContext());
        _copyrightLabel.setText(_context.getString(R.string.about_menu_item_copyright_text));
        _copyrightLabel.setTextColor(Color.BLACK);
        _copyrightLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.about_menu_item_copyright_text_size));

        // Labels go into their rows, and the rows into the item; the order of addView sets the
        // top-to-bottom order.
        _titleLayout.addView(_titleLabel);
        _versionLayout.addView(_versionLabel);
        _webSiteLayout.addView(_webSiteLabel);
        _copyrightLayout.addView(_copyrightLabel);
        addView(_titleLayout);
        addView(_versionLayout);
        addView(_webSiteLayout);
        addView(_copyrightLayout);

        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The outer margins come from dimension resources cast to int, which drops any fractional
        // pixel.
        params.setMargins((int)_resources.getDimension(R.dimen.menu_item_margins_left),
                (int)_resources.getDimension(R.dimen.menu_item_margins_top),
                (int)_resources.getDimension(R.dimen.menu_item_margins_right),
                (int)_resources.getDimension(R.dimen.menu_item_margins_bottom));
        setLayoutParams(params);
    }
}
