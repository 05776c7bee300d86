// Stand-in for the maker's rating library, which is not served: a dialog that records a rating under
// reviewKey, or a picked feedback reason under feedbackKey, in the "Preferencias" preferences.
package batalsoft.lib.votarlib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class VotarLib extends DialogFragment {

    public static VotarLib newInstance(int[] reasons, String developer, String feedbackKey, String reviewKey) {
        Bundle args = new Bundle();
        args.putIntArray("reasons", reasons);
        args.putString("feedbackKey", feedbackKey);
        args.putString("reviewKey", reviewKey);
        VotarLib votar = new VotarLib();
        votar.setArguments(args);
        return votar;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        int[] reasons = args.getIntArray("reasons");
        String[] items = new String[reasons.length];
        for (int i = 0; i < reasons.length; i++) {
            items[i] = getString(reasons[i]);
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle("Rate this app, or tell us what to improve")
                .setItems(items, (dialog, which) -> record(args.getString("feedbackKey")))
                .setPositiveButton("Rate", (dialog, which) -> record(args.getString("reviewKey")))
                .setNegativeButton("Later", null)
                .create();
    }

    private void record(String key) {
        requireActivity().getSharedPreferences("Preferencias", Context.MODE_PRIVATE)
                .edit().putBoolean(key, true).apply();
    }
}
