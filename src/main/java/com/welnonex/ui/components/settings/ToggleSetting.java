/*
 * Builds one settings row from the settings layout: a title, a description and a toggle button.
 * The row's separator is swapped for a spacer when it is the last row in its group, and the
 * checked state is read and written through this object.
 */
package com.welnonex.ui.components.settings;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.welnonex.library.R;

public class ToggleSetting{

    private View _view;
    private ToggleButton _toggleBtn;
    /**
     * A cached copy of the checked state. It changes only at construction and in setChecked, so
     * isChecked reports this value rather than asking the button.
     */
    private boolean _isCheck;

    public ToggleSetting(
            Activity context,
            String title,
            String description,
            boolean isLast){

        _view = context.getLayoutInflater().inflate(R.layout.settings_fragment_layout, null);

        _toggleBtn = (ToggleButton) _view.findViewById(R.id.toggle_btn);
        _isCheck = _toggleBtn.isChecked();

        TextView settingTitle = (TextView) _view.findViewById(R.id.title);
        settingTitle.setText(title);

        TextView settingDescription = (TextView) _view.findViewById(R.id.description);
        settingDescription.setText(description);

        // The last row hides its separator and shows the space view in its place.
        if (isLast) {
            _view.findViewById(R.id.item_seperator).setVisibility(View.GONE);
            _view.findViewById(R.id.space).setVisibility(View.VISIBLE);
        }
    }

    public boolean isChecked(){
        return _isCheck;
    }

    public void setChecked(boolean isChecked){
        _toggleBtn.setChecked(isChecked);
        _isCheck = isChecked;
    }

    public View getView(){
        return _view;
    }

    public void setOnClickListener(View.OnClickListener onClickListener){
        _toggleBtn.setOnClickListener(onClickListener);
    }

}
