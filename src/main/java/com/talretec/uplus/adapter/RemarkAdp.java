/*
 * Binds RemarkBean records to list rows, one row per bean. getView inflates remark_list_item only
 * when no recycled view is given, and caches its child views in a ViewHolder stored as the view
 * tag. It then uses the bean's status string to choose the state label, the background and which
 * of two remark panels is visible. It also fills in the teacher name, course, avatar, question,
 * answer and score. addItems appends more beans to the same backing list.
 */
package com.talretec.uplus.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talretec.uplus.R;
import com.talretec.uplus.model.RemarkBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class RemarkAdp extends BaseAdapter{
	private LayoutInflater  mInflater;
	/**
	 * Used only within a single getView call, where it is reset and then reassigned.
	 */
	private ViewHolder holder;
	public ImageLoader imageLoader = null;
	/**
	 * Backing list, kept by reference rather than copied, so beans added by addItems are read by
	 * getCount and getView.
	 */
	private List<RemarkBean> list;
	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}
	public RemarkAdp(Context _cnt, List<RemarkBean> _list){
		list = _list;
		mInflater = LayoutInflater.from(_cnt);
		imageLoader = ImageLoader.getInstance();
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
			holder = null;
	        // A new row is inflated only when there is no recycled view; the tag lets later calls
	        // reuse the holder's lookups instead of repeating findViewById.
	        if (convertView == null) {
	        	holder = new ViewHolder();
	        	 convertView = mInflater.inflate(R.layout.remark_list_item, null);
	        	 holder.img_avatar = (ImageView)convertView.findViewById(R.id.teacherLogoIV);
	        	 holder.itemLL=convertView.findViewById(R.id.itemLL);
	        	 holder.nameTV=(TextView)convertView.findViewById(R.id.nameTV);
	        	 holder.stateTV=(TextView)convertView.findViewById(R.id.stateTV);
	        	 holder.classNameTV=(TextView)convertView.findViewById(R.id.classNameTV);
	        	 holder.classTimeTV=(TextView)convertView.findViewById(R.id.classTimeTV);
	        	 holder.classAddrTV=(TextView)convertView.findViewById(R.id.classAddrTV);
	        	 holder.classCountTV=(TextView)convertView.findViewById(R.id.classCountTV);
	        	 holder.remarkedRL=(RelativeLayout)convertView.findViewById(R.id.remarkedRL);
	        	 holder.remarkScoreRB=(RatingBar)convertView.findViewById(R.id.scoreRB0);
	        	 holder.scoreTV=(TextView)convertView.findViewById(R.id.scoreTV);
	        	 holder.addRemarkedRL=(RelativeLayout)convertView.findViewById(R.id.addRemarkedRL);
	        	 holder.remarkTotalMemoTV=(TextView)convertView.findViewById(R.id.remarkTotalMemoTV);
	        	 holder.myRemarkContentTV=(TextView)convertView.findViewById(R.id.remarkContentTV);
	        	 holder.tv_q = (TextView)convertView.findViewById(R.id.class_remark_tv);
	        	 convertView.setTag(holder);
	        } else
	        	holder = (ViewHolder)convertView.getTag();
        // Status "0" shows the add-remark panel, while "1" and "2" show the finished-remark panel,
        // and "2" also greys the row; each branch sets both panels because a recycled row keeps
        // whatever the previous bean set.
        if(list.get(position).getStatus().equals("0")) {
        	holder.itemLL.setBackgroundColor(Color.WHITE);
        	holder.stateTV.setText("待评价");
        	holder.stateTV.setTextColor(Color.parseColor("#FF0000"));
        	holder.addRemarkedRL.setVisibility(View.VISIBLE);
        	holder.remarkedRL.setVisibility(View.GONE);
        }else if(list.get(position).getStatus().equals("1")) {
        	holder.itemLL.setBackgroundColor(Color.WHITE);
        	holder.stateTV.setText("已评价");
        	holder.stateTV.setTextColor(Color.parseColor("#FF0000"));
        	holder.addRemarkedRL.setVisibility(View.GONE);
        	holder.remarkedRL.setVisibility(View.VISIBLE);
        }else if(list.get(position).getStatus().equals("2")) {
        	holder.itemLL.setBackgroundColor(Color.parseColor("#808080"));
        	holder.stateTV.setText("时间已过，不能编辑");
        	holder.stateTV.setTextColor(Color.GRAY);
        	holder.addRemarkedRL.setVisibility(View.GONE);
        	holder.remarkedRL.setVisibility(View.VISIBLE);
        }
        holder.nameTV.setText(list.get(position).getTname());
        holder.classNameTV.setText(list.get(position).getUserCourse().getCourseName());
        holder.classCountTV.setText(list.get(position).getCourseNum() +"节");
        holder.classTimeTV.setText(list.get(position).getUserCourse().getCourseTime());
        //处理头像
        String avatar = list.get(position).getTavatar();
		// A null or empty avatar, or an exception from the loader, leads to displayImage being
		// called with an empty URI.
		if (avatar != null && !avatar.equals("")) {
			try {
				imageLoader.displayImage(avatar, holder.img_avatar);
			} catch (Exception e) {
				imageLoader.displayImage("", holder.img_avatar);
			}
		} else
			imageLoader.displayImage("", holder.img_avatar);
		// Question, answer and score are filled only when the status is not "0"; the question
		// label and the answer hide together when the question is null or empty.
		if(list.get(position).getStatus().equals("0")==false){
			if(list.get(position).getQuestion()==null||list.get(position).getQuestion().equals("")){
				holder.tv_q.setVisibility(View.GONE);
				holder.myRemarkContentTV.setVisibility(View.GONE);
			}else{
				holder.tv_q.setVisibility(View.VISIBLE);
				holder.myRemarkContentTV.setVisibility(View.VISIBLE);
			}
			holder.tv_q.setText(list.get(position).getQuestion()+"：");
			holder.myRemarkContentTV.setText(list.get(position).getAnswer());
		        // An empty ratio counts as score 0 and shows the unrated text; any other ratio
		        // must parse as a float, or Float.parseFloat throws NumberFormatException out of
		        // getView.
		        Float score = list.get(position).getRatio().equals("") ? 0f : Float.parseFloat(list.get(position).getRatio());
		        if(list.get(position).getRatio().equals("")) {
		        	holder.remarkScoreRB.setRating(0);
		        	holder.scoreTV.setText("未评分");  
		        }else {
		        	holder.remarkScoreRB.setRating(Float.parseFloat(list.get(position).getRatio()));
		        	holder.scoreTV.setText(list.get(position).getRatio());  
		        }
		        // Exactly 5 gives the top label, 3 up to below 5 the middle one, above 0 and below
		        // 3 the low one, and 0 or less the unrated one; for example, ratio "4.5" sets the
		        // bar to 4.5, scoreTV to "4.5" and the middle label.
		        if(score==5f){
		        	holder.remarkTotalMemoTV.setText("非常满意");
		        }else{
		        	if(score>=3){
		        		holder.remarkTotalMemoTV.setText("一般");
		        	}else{
		        		if(score>0){
		        			 holder.remarkTotalMemoTV.setText("不满意");
		        		}else{
		        			holder.remarkTotalMemoTV.setText("未评分");
		        		}
		        	}
		        }
		}
		
        return convertView;
	}

	 /**
	  * Returns false and leaves the list unchanged for null or empty input; otherwise it appends
	  * in place and returns true without notifying the adapter, so the caller must call
	  * notifyDataSetChanged for new rows to appear.
	  */
	 public boolean addItems(List<RemarkBean> _more) {
		    if((_more == null) || (_more.size() == 0))
	            return false;

			list.addAll(_more);
	        return true;
	    }
	 
	 /**
	  * Holds the child views of one inflated row, so getView finds them only once per row view.
	  */
	 class ViewHolder {
		private View itemLL;
		private ImageView img_avatar;
		private TextView nameTV,stateTV,classNameTV,classCountTV,classTimeTV,
							classAddrTV,scoreTV,remarkTotalMemoTV,myRemarkContentTV,tv_q;
		private RatingBar remarkScoreRB;
		private RelativeLayout addRemarkedRL,remarkedRL;
		
	 }
}
