// Stand-in for record-view's OnRecordClickListener (com.devlomi.record_view).
package com.devlomi.record_view;

import android.view.View;

public interface OnRecordClickListener {
    void onClick(View v);
}
