/*
 * Shows stored reload transactions in a list. onCreateView reads all rows through
 * TransactionDbHelper and hands them to a ReloadHistoryAdapter bound to the list view.
 * refreshHistory reloads the rows and replaces the adapter's contents. The adapter field is only
 * assigned in onCreateView, so refreshHistory must not run before the view has been created.
 */
package com.pelneno.mobilereload.mydigi.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelneno.mobilereload.digitopup.R;
import com.pelneno.mobilereload.mydigi.adapter.ReloadHistoryAdapter;
import com.pelneno.mobilereload.mydigi.database.TransactionDbHelper;
import com.pelneno.mobilereload.mydigi.model.Transaction;

import java.util.ArrayList;

public class HistoryFragment extends Fragment {
    ListView listView;
    ReloadHistoryAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.reload_history_fragment, container, false);

        Context context = getContext();
        TransactionDbHelper transactionDbHelper = new TransactionDbHelper(context);

        ArrayList<Transaction> transactions = transactionDbHelper.getAllTransactions();

        listView = (ListView) view.findViewById(R.id.list_history);
        adapter = new ReloadHistoryAdapter(getContext(), R.layout.reload_history_item, transactions);
        listView.setAdapter(adapter);

        return view;
    }

    /**
     * Reads the full table again, clears the adapter, adds the fresh rows and notifies the list,
     * so the display matches the database exactly rather than appending to what was shown.
     */
    public void refreshHistory() {
        ArrayList<Transaction> transactions = new TransactionDbHelper(getContext()).getAllTransactions();
        adapter.clear();
        adapter.addAll(transactions);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
