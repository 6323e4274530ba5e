package quabelia.city.passenger.utils;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sydanex.user.R;

/**
 * Fragment Navigation Helper class
 */

public class NavigationHelper {

    /**
     * change fragment
     *
     * @param context            context
     * @param changeFragment     fragment to show
     * @param replaceFragmentTag if true the back stack is cleared, otherwise the fragment is added to it
     */
    public static void changeFragment(Context context, Fragment changeFragment, boolean replaceFragmentTag) {
        // context must be a FragmentActivity, otherwise this cast throws ClassCastException.
        FragmentManager mFragmentManager = ((FragmentActivity) context)
                .getSupportFragmentManager();
        FragmentTransaction mFragmentTransaction = mFragmentManager
                .beginTransaction();
        // The tag is the fragment's simple class name, so two instances of the same class share a
        // tag and findFragmentByTag returns only one of them.
        mFragmentTransaction.replace(R.id.contentPanel, changeFragment,
                changeFragment.getClass().getSimpleName());
        if (!replaceFragmentTag) {
            mFragmentTransaction.addToBackStack(changeFragment.getClass().getSimpleName());
        } else {
            // This pop runs before the new transaction commits, so the whole stack is emptied
            // first and back has no earlier fragment to return to.
            mFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        // commit is asynchronous and throws IllegalStateException if the activity has already
        // saved its state.
        mFragmentTransaction.commit();
    }

    /**
     * change fragment
     *
     * @param context            context
     * @param changeFragment     fragment to show
     * @param bundle             arguments for the fragment, may be null
     * @param replaceFragmentTag if true the back stack is cleared, otherwise the fragment is added to it
     */
    public static void changeFragment(Context context, Fragment changeFragment, Bundle bundle, boolean replaceFragmentTag) {

        // With a null bundle, any arguments already set on the fragment are kept.
        if(bundle != null)
            changeFragment.setArguments(bundle);

        FragmentManager mFragmentManager = ((FragmentActivity) context)
                .getSupportFragmentManager();
        FragmentTransaction mFragmentTransaction = mFragmentManager
                .beginTransaction();
        mFragmentTransaction.replace(R.id.contentPanel, changeFragment,
                changeFragment.getClass().getSimpleName());
        if (!replaceFragmentTag) {
            mFragmentTransaction.addToBackStack(changeFragment.getClass().getSimpleName());
        } else {
            mFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        mFragmentTransaction.commit();
    }


}
