/*
 * Tab fragment that only inflates the fragment_ideas_home layout; it holds no state and loads no
 * data.
 */
package quabelia.city.passenger.fragments.ideas;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sydanex.user.R;

/**
 * The "Ideas" tab of the home screen.
 */
public class IdeasHomeFragment extends Fragment {

    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public IdeasHomeFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ideas_home, container, false);
    }
}
