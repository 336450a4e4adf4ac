// Stand-in for Android-PickerView's callback when a picker closes (confirmed or cancelled); o is the picker.
package com.bigkoo.pickerview.listener;

public interface OnDismissListener {
    void onDismiss(Object o);
}
