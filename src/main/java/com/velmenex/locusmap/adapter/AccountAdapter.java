/*
 * Shows the saved accounts from WTUserManager in a RecyclerView, one row per account with a name
 * and a delete control. The list is loaded once in the constructor, so WTUserManager must already
 * be initialized when the adapter is built. Tapping a name passes that LocalUser to the listener
 * set through setOnAccountSelectedListener. Tapping delete removes the stored entry, reloads the
 * whole list and redraws every row.
 */
package com.velmenex.locusmap.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velmenex.locusmap.R;
import com.velmenex.locusmap.WTUserManager;
import com.velmenex.locusmap.bean.LocalUser;

import java.util.List;

public class AccountAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  Context context;
  List<LocalUser> accounts;
  AccountSelectListener listener;

  public interface AccountSelectListener {
    void onAccountSelected(LocalUser account);
  }

  public AccountAdapter(Context context) {
    this.context = context;
    // A snapshot of the stored accounts; changes made elsewhere are not seen until a delete
    // reloads it.
    accounts = WTUserManager.INSTANCE.getLocalUserList();
  }

  @Override
  public int getItemCount() {
    return accounts.size();
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(context).inflate(R.layout.item_recycler_account_history, parent, false);
    return new AccountViewHolder(view);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    AccountViewHolder viewHolder = (AccountViewHolder) holder;
    final LocalUser user = accounts.get(position);
    viewHolder.accountName.setText(user.getUserName());
    viewHolder.accountName.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // With no listener set, a tap on the name does nothing.
        if (listener != null) listener.onAccountSelected(user);
      }
    });
    viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        WTUserManager.INSTANCE.deleteLocalUser(user.getUserName());
        // Reloading from storage, rather than removing one item locally, keeps the rows matched to
        // what is actually saved.
        accounts = WTUserManager.INSTANCE.getLocalUserList();
        notifyDataSetChanged();
      }
    });
  }

  public void setOnAccountSelectedListener(AccountSelectListener listener) {
    this.listener = listener;
  }

  class AccountViewHolder extends RecyclerView.ViewHolder {
    TextView accountName;
    TextView deleteButton;

    public AccountViewHolder(View itemView) {
      super(itemView);
      // The row layout must contain the tv_account and tv_delete views, or these fields are null
      // and binding fails.
      accountName = (TextView) itemView.findViewById(R.id.tv_account);
      deleteButton = (TextView) itemView.findViewById(R.id.tv_delete);
    }
  }

}
