/*
 * Shows a yes/no poll. Answering either way records in the POLL shared preferences that the poll
 * was applied and by which user, then hides the question body and shows the second body. The close
 * button replaces this screen with HomeFragment.
 */
package quabelia.city.passenger.news.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import quabelia.city.passenger.utils.NavigationHelper;
import quabelia.city.passenger.utils.Storage;

import com.sydanex.user.R;

public class PollFragment extends Fragment {

    View view;
    LinearLayout pollBody;
    LinearLayout pollBody2;
    Button yes;
    Button no;
    Button close;
    private String userId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.poll_fragment, container, false);
        // Read once when the view is built and reused by both answer buttons.
        userId = Storage.userId(getContext());

        pollBody = view.findViewById(R.id.pollBody);
        pollBody2 = view.findViewById(R.id.pollBody2);
        yes = view.findViewById(R.id.pollYes);
        no = view.findViewById(R.id.pollNo);
        close = view.findViewById(R.id.pollClose);

        yes.setOnClickListener(v -> {
            // Both buttons store the same two values, APPLIED set to yes and the current user id,
            // so the stored data shows that an answer was given, not which one; apply writes in
            // the background.
            SharedPreferences sharedPreferences = view.getContext().getSharedPreferences("POLL", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor2 = sharedPreferences.edit();
            editor2.putString("APPLIED", "yes");
            editor2.putString("ID", userId);
            editor2.apply();

            pollBody.setVisibility(View.GONE);
            pollBody2.setVisibility(View.VISIBLE);
        });

        no.setOnClickListener(v -> {
            SharedPreferences sharedPreferences = view.getContext().getSharedPreferences("POLL", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor2 = sharedPreferences.edit();
            editor2.putString("APPLIED", "yes");
            editor2.putString("ID", userId);
            editor2.apply();

            pollBody.setVisibility(View.GONE);
            pollBody2.setVisibility(View.VISIBLE);
        });

        close.setOnClickListener(v -> {
            NavigationHelper.changeFragment(getContext(), new HomeFragment() ,true);
        });

        return view;
    }

}
