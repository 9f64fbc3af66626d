/*
 * Inflates the settings group-title layout and sets its text once, at construction. Callers place
 * the view returned by getView into their own settings screen.
 */
package com.welnonex.ui.components.settings;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.welnonex.library.R;

public class SettingGroupTitle {

    private View _view;

    public SettingGroupTitle(
            Activity context,
            String title){

        _view = context.getLayoutInflater().inflate(R.layout.settings_fragment_title_layout, null);

        TextView groupTitle = (TextView) _view.findViewById(R.id.group_title);
        groupTitle.setText(title);
    }

    public View getView(){
        return _view;
    }
}
