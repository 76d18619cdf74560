/*
 * Records the tapped row's SkuDetail as the activity's selection, which purchase and consume read
 * later.
 */
package com.telsaro.nosocial_crocword;

import android.view.View;
import android.widget.AdapterView;

import com.buongiorno.wrapper.billing.SkuDetail;

class SkuSelectionListener implements AdapterView.OnItemClickListener {
    final CrocWordAppActivity activity;

    SkuSelectionListener(CrocWordAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // This only highlights the row view; the selection that purchase and consume use is kept
        // in the activity.
        view.setSelected(true);
        activity.setSelectedSku((SkuDetail) parent.getItemAtPosition(position));
    }
}
