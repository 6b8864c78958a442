/*
 * Lists email addresses as rows of R.layout.email_list_row on top of BaseAdapterLoadMore and lets
 * the user pick one. Tapping a row opens a SimpleAlertDialog confirmation. Confirming dismisses
 * the dialog, hands the address back to the hosting activity as the "EMAIL" extra with RESULT_OK,
 * and finishes that activity. Null list entries are reported as view type 0 and addresses as type
 * 1.
 */
package com.mivolia.chulgabang.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.dialog.SimpleAlertDialog;
import com.mivolia.chulgabang.dialog.custom.DialogDismisser;
import com.mivolia.chulgabang.entity.user.Email;

import java.util.List;

public class AdapterMailList extends BaseAdapterLoadMore implements View.OnClickListener {

    private Activity activity;
    private Context context;
    private List<Email> items;
    private RecyclerView recyclerView;

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView elrTextView;

        public ViewHolder(View itemView) {
            super(itemView);

            elrTextView = (TextView)itemView.findViewById(R.id.elrTextView);
        }
    }

    public AdapterMailList(Activity activity, Context context, List<Email> items, RecyclerView recyclerView) {

        super(recyclerView);

        this.activity = activity;
        this.context = context;
        this.items = items;
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemCount() {
        return items != null? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // 1: item row, 0: progress row
        return items.get(position) != null ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.email_list_row, parent, false);
        // The listener is attached once per created view rather than on each bind. That is why
        // onClick holds no captured item and instead looks up the row's position.
        view.setOnClickListener(this);
        RecyclerView.ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindBasicItemView(RecyclerView.ViewHolder viewHolder, int position) {

        ViewHolder holder = (ViewHolder)viewHolder;
        Email item = items.get(position);

        holder.elrTextView.setText(item.getAddress());
    }


    @Override
    public void onClick(View view) {

        // The clicked row view is mapped back to its layout position in the RecyclerView, which
        // indexes the same items list the adapter binds from.
        int itemPosition = recyclerView.getChildLayoutPosition(view);
        Email email = items.get(itemPosition);
        // Declared final so the dialog's anonymous listener can still read it after this method
        // returns.
        final String emailAddress = email.getAddress();
        SimpleAlertDialog.doubleClick(
                activity
                , String.format(context.getString(R.string.find_mail_text8), emailAddress)
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        DialogDismisser.dismiss(dialogInterface);
                        // The activity's own launching intent is reused as the result data, so any
                        // extras it already carried are returned along with EMAIL.
                        Intent intent = activity.getIntent();
                        intent.putExtra("EMAIL", emailAddress);
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    }
                }, null);
    }
}
