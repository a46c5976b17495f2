/*
 * Abstract option-screen base that adds no members to BaseOptionFragment.
 */
package com.jalmevel.magicbox.ui.fragment.base;

import com.jalmevel.magicbox.ui.fragment.BaseOptionFragment;

public abstract class BasePrivacyOptionFragment extends BaseOptionFragment {
}
