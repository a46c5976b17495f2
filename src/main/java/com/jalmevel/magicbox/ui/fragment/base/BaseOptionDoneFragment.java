/*
 * Abstract option base requiring Parcelable, with no members of its own.
 */
package com.jalmevel.magicbox.ui.fragment.base;

import android.os.Parcelable;

import com.jalmevel.magicbox.ui.fragment.BaseOptionFragment;

abstract public class BaseOptionDoneFragment extends BaseOptionFragment implements Parcelable {



}
