/*
 * Lists Option name/value pairs as rows from the item_option layout. Each bind writes the name.
 * When the value is not null it is shown after passing through Utility.toPersianNumber; otherwise
 * the value view is hidden. The arrow button is hidden on every row.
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

public class PostInfoAdapter extends RecyclerView.Adapter<PostInfoAdapter.OptionItemVH> {


    Context context;

    ArrayList<Option> options;



    public PostInfoAdapter(Context context, ArrayList<Option> options) {
        this.context = context;

        this.options = options;
    }

    @Override
    public OptionItemVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_option, null);

        Utility.overrideFont(context, view);




        return new OptionItemVH(view);
    }

    @Override
    public void onBindViewHolder(OptionItemVH holder, int position) {

        Option option = options.get(position);


        holder.tv_option_name.setText(option.getName());



        // A null value leaves any earlier text in place, and the view is hidden just below
        // instead.
        if (option.getValue() != null) {

            holder.tv_option_value.setText(Utility.toPersianNumber(option.getValue()));

        }

        // Hidden on every bind, so these rows never show the arrow.
        holder.btn_arrow.setVisibility(View.GONE);



        // Both branches set visibility because holders are recycled: a row hidden for a null value
        // must be made visible again when reused for an option that has one.
        if (option.getValue()==null){
            holder.tv_option_value.setVisibility(View.GONE);

        }
        else{
            holder.tv_option_value.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    public class OptionItemVH extends RecyclerView.ViewHolder {

        TextView tv_option_name;
        TextView tv_option_value;
        Button btn_arrow;

        public OptionItemVH(View itemView) {
            super(itemView);
            tv_option_name = itemView.findViewById(R.id.tv_name);
            tv_option_value = itemView.findViewById(R.id.tv_value);
            btn_arrow = itemView.findViewById(R.id.iv_arrow);

        }
    }
}
