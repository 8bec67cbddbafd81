/*
 * Pages fragments in a container, creating each one through getItem and keeping, per position,
 * either the live fragment or the SavedState captured when it was destroyed, so a recreated page
 * resumes its earlier state. instantiateItem and destroyItem queue adds and removals on one lazily
 * opened transaction that finishUpdate commits, so a batch of these calls must be followed by
 * finishUpdate. setPrimaryItem lets only the current page show its menu, and saveState and
 * restoreState carry both lists through a Bundle.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class FragmentAdapterBase extends PagerAdapterBase {
    private final FragmentManager fragmentManager;
    private FragmentTransaction currentTransaction = null;
    /**
     * Indexed by position; gaps hold null, and a slot is filled when that page is destroyed.
     */
    private ArrayList<Fragment.SavedState> savedStates = new ArrayList<Fragment.SavedState>();
    /**
     * Indexed by position; null means the page is not currently instantiated.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private Fragment currentPrimary = null;

    public FragmentAdapterBase(FragmentManager fm) {
        fragmentManager = fm;
    }

    public abstract Fragment getItem(int position);

    @Override
    public void startUpdate(ViewGroup container) {
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A page that is already instantiated is returned as is, and no transaction is opened.
        if (fragments.size() > position) {
            Fragment f = fragments.get(position);
            if (f != null) {
                return f;
            }
        }

        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }

        Fragment fragment = getItem(position);
        if (savedStates.size() > position) {
            Fragment.SavedState fss = savedStates.get(position);
            if (fss != null) {
                // The state must be set before the fragment is added, so that it is used when the
                // fragment is created.
                fragment.setInitialSavedState(fss);
            }
        }
        // Pads with nulls so that set works; for position 3 on an empty list, four slots are
        // added.
        while (fragments.size() <= position) {
            fragments.add(null);
        }
        // The menu stays hidden until setPrimaryItem picks this page.
        fragment.setMenuVisibility(false);
        fragments.set(position, fragment);
        currentTransaction.add(container.getId(), fragment);

        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;

        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        while (savedStates.size() <= position) {
            savedStates.add(null);
        }
        // Keeps the fragment's state for when this position is instantiated again; the slot in
        // fragments must already exist from instantiateItem.
        savedStates.set(position, fragmentManager.saveFragmentInstanceState(fragment));
        fragments.set(position, null);

        currentTransaction.remove(fragment);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != currentPrimary) {
            if (currentPrimary != null) {
                currentPrimary.setMenuVisibility(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
            }
            currentPrimary = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (currentTransaction != null) {
            currentTransaction.commitAllowingStateLoss();
            currentTransaction = null;
            // Runs the committed operations at once, so added fragments have views before
            // isViewFromObject compares them.
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        Bundle state = null;
        if (savedStates.size() > 0) {
            // Store the saved states of the destroyed fragments.
            state = new Bundle();
            Fragment.SavedState[] fss = new Fragment.SavedState[savedStates.size()];
            savedStates.toArray(fss);
            // The array keeps its null entries, so positions are preserved.
            state.putParcelableArray("states", fss);
        }
        for (int i = 0; i < fragments.size(); i++) {
            Fragment f = fragments.get(i);
            if (f != null) {
                if (state == null) {
                    state = new Bundle();
                }
                // Live fragments go under keys such as f0 and f2, where the suffix is the
                // position.
                String key = "f" + i;
                fragmentManager.putFragment(state, key, f);
            }
        }
        return state;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state != null) {
            Bundle bundle = (Bundle) state;
            bundle.setClassLoader(loader);
            Parcelable[] fss = bundle.getParcelableArray("states");
            // Both lists are rebuilt from the bundle alone, discarding anything held before.
            savedStates.clear();
            fragments.clear();
            // Update the working arrays with the restored states
            if (fss != null) {
                for (int i = 0; i < fss.length; i++) {
                    savedStates.add((Fragment.SavedState) fss[i]);
                }
            }
            Iterator<String> keys = bundle.keySet().iterator();
            while (keys.hasNext()) {
                String key = keys.next();
                // The states key starts with s, so only fragment keys pass this check; f12 parses
                // to position 12.
                if (key.startsWith("f")) {
                    int index = Integer.parseInt(key.substring(1));
                    Fragment f = fragmentManager.getFragment(bundle, key);
                    if (f != null) {
                        while (fragments.size() <= index) {
                            fragments.add(null);
                        }
                        f.setMenuVisibility(false);
                        fragments.set(index, f);
                    } else {
                        // A key whose fragment the manager cannot find is logged, and its slot
                        // stays null.
                        Log.w("FragmentStatePagerAdapter", "Bad fragment at key " + key);
                    }
                }
            }
        }
    }
}
