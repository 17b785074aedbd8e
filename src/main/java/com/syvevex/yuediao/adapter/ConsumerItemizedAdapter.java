/*
 * Binds a paged account statement to rows, where the last item is always drawn as a balance row
 * and every other item as a transaction. addAll drops the current last item before appending a
 * page, so when each page ends with its own balance entry only the newest balance remains. getView
 * decides each row's sign and label from the bean's type and state strings.
 */
package com.syvevex.yuediao.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvevex.yuediao.R;
import com.syvevex.yuediao.bean.ConsumerItemizedBean;

import java.util.ArrayList;
import java.util.List;

public class ConsumerItemizedAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater = null; 
	/**
	 * Shared field that is reassigned on each getView to the holder of the row being bound.
	 */
	CIViewHolder viewHolder = null;
	List<ConsumerItemizedBean> list;
	Activity mAct;
	
	public ConsumerItemizedAdapter(Activity act) {
		mAct = act;
		mInflater = LayoutInflater.from(act);
	}
	
	public int getCount() {
		// Returns 0 until the first addAll creates the list.
		return (list == null || list.size() == 0) ? 0 : list.size();
	}
	
	public void addAll(List<ConsumerItemizedBean> _list) {
		if (list == null) {
			list = new ArrayList<ConsumerItemizedBean>();
		}
		
		// For example, [a, b, B1] plus the page [c, d, B2] gives [a, b, c, d, B2].
		if (!list.isEmpty()) list.remove(list.size() - 1); // the former page's balance row
		list.addAll(_list);
	}
	
	private class CIViewHolder {
		public TextView date;
		public TextView sum;
		public TextView type;
	}
	
	/**
	 * Empties the list but keeps the object, so the next addAll finds it empty and removes
	 * nothing.
	 */
	public void clear(){
		if(list != null){
			list.clear();
		}
	}
	
	/**
	 * Returns null, like getItemId returning 0; getView reads beans from list by position instead.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {  
        // 自定义视图  
        if (convertView == null) {  
        	viewHolder = new CIViewHolder();
            convertView = mInflater.inflate(R.layout.item_act_consumer_itemized, null);  
            viewHolder.date = (TextView) convertView.findViewById(R.id.item_consumer_itemized_date);
            viewHolder.type = (TextView) convertView.findViewById(R.id.item_consumer_itemized_type);
            viewHolder.sum = (TextView) convertView.findViewById(R.id.item_consumer_itemized_sum);
            
            // The tag keeps the holder so recycled views skip the findViewById lookups.
            convertView.setTag(viewHolder);
            
        } else {  
            viewHolder = (CIViewHolder) convertView.getTag();  
        }
        ConsumerItemizedBean bean = list.get(position);
		// The last position is the balance row and shows balance_after in place of an amount.
		if (list.size() == position + 1) {
			viewHolder.date.setVisibility(View.GONE);
			viewHolder.type.setText("余额");
			viewHolder.sum.setText(bean.getBalance_after());
			// Colour and date visibility are set in both branches because a recycled view keeps
			// whatever the previous row set.
			viewHolder.sum.setTextColor(mAct.getResources().getColor(R.color.holo_green_light));
		} else {
			viewHolder.sum.setTextColor(mAct.getResources().getColor(R.color.txt_gray_color));
			viewHolder.date.setVisibility(View.VISIBLE);
			viewHolder.date.setText(bean.getCreatetime());
			// Type "0" and "3" are shown with a minus sign, "1", "2" and "4" with a plus sign, and
			// any other type unsigned and labelled as unknown.
			if (bean.getType().equals("0")) {
				viewHolder.sum.setText("-" + bean.getMoney());
				if (bean.getState().equals("支付成功")) {
					viewHolder.type.setText("支付成功");
				} else if (bean.getState().equals("待支付")) {
					viewHolder.type.setText("待支付");
				} else {
					viewHolder.type.setText("支付失败");
				}
				
			} else if (bean.getType().equals("1")) {
				viewHolder.sum.setText("+" + bean.getMoney());
				
				if (bean.getState().equals("支付成功")) {
					viewHolder.type.setText("充值成功");
				} else if (bean.getState().equals("待支付")) {
					viewHolder.type.setText("充值待处理");
				} else {
					viewHolder.type.setText("充值失败");
				}
				
			} else if (bean.getType().equals("2")) {
				viewHolder.sum.setText("+" + bean.getMoney());
				viewHolder.type.setText("收入");
				
			} else if (bean.getType().equals("3")) {
				viewHolder.sum.setText("-" + bean.getMoney());
				
				if (bean.getState().equals("支付成功")) {
					viewHolder.type.setText("提现成功");
				} else if (bean.getState().equals("已关闭")) {
					// A closed withdrawal shows close_msg in parentheses after its label.
					viewHolder.type.setText("提现失败" + "("+bean.getClose_msg()+")");
				} else {
					viewHolder.type.setText("提现待处理");
				}
				
			} else if (bean.getType().equals("4")) {
				viewHolder.sum.setText("+" + bean.getMoney());
				
				if (bean.getState().equals("支付成功")) {
					viewHolder.type.setText("退款成功");
				} else if (bean.getState().equals("待支付")) {
					viewHolder.type.setText("退款待处理 ");
				} else {
					viewHolder.type.setText("退款失败");
				}
				
			} else {
				viewHolder.sum.setText(bean.getMoney() + "");
				viewHolder.type.setText("未知");
			}
		}
        
        return convertView;  
    }
}
