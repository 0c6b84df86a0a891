/*
 * Shows a list of Option rows, each with a name, an optional value and a new badge or an arrow.
 * The name is always set. The value is shown through Utility.toPersianNumber when present and
 * hidden when null.
 */
package adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cynebex.checkflw.R;

import data.Option;

import java.util.ArrayList;

import utility.Utility;

public class OptionAdapter extends  RecyclerView.Adapter<OptionAdapter.OptionItemVH>{
    Context context;
    ArrayList<Option> options;
    private boolean isPost = false;


    public OptionAdapter(Context context, ArrayList<Option> options ) {
        this.context = context;
        this.options = options;


    }
    public OptionAdapter(Context context, ArrayList<Option> options  ,boolean isPost ) {
        this.context = context;
        this.options = options;
        this.isPost = isPost;

    }

    @Override
    public OptionItemVH onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated without a parent, so layout parameters declared on the root of
        // item_option are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.item_option , null);
        Utility.overrideFont(context,view);
        return new OptionItemVH(view);
    }

    @Override
    public void onBindViewHolder(OptionItemVH holder, int position) {

        Option option = options.get(position);
        holder.tv_option_name.setText(option.getName());

        if(option.getValue()!= null ) holder.tv_option_value.setText(Utility.toPersianNumber(option.getValue()));
        // New options show the badge. Others hide it and set the right-arrow background on the
        // button.
        if(option.isNew()){
         holder.badge.setVisibility(View.VISIBLE);
        }else {
            holder.badge.setVisibility(View.GONE);
            holder.btn_arrow.setBackgroundResource(R.drawable.right_arrow);
        }

        // A null value hides the value view. Its text is not reset, so hiding it keeps a recycled
        // row's old value from showing.
        if(option.getValue()== null){
            holder.tv_option_value.setVisibility(View.GONE);
        }else {
            holder.tv_option_value.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    /**
     * Looks up the row's views once, when the item view is created.
     */
    public  class OptionItemVH extends RecyclerView.ViewHolder {
        TextView tv_option_name;
        TextView tv_option_value,badge;
        Button btn_arrow;

        public OptionItemVH(View itemView) {
            super(itemView);
            tv_option_name = itemView.findViewById(R.id.tv_name);
            tv_option_value = itemView.findViewById(R.id.tv_value);
            btn_arrow = itemView.findViewById(R.id.iv_arrow);
            badge  = itemView.findViewById(R.id.badge);
        }
    }
}
