/*
 * Backs an ExpandableListView of questions and answers: each question is a group, and the answers
 * entry at the same index supplies its children. Group and child rows share one font, loaded once
 * at construction, with sizes and colours read from resources on every bind. setInflater must be
 * called before the first row is drawn, because both view methods inflate through that field.
 */
package com.fenvolin.emergency321.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.fenvolin.emergency321.R;

import java.util.List;

public class ExpandableAdapter extends BaseExpandableListAdapter {

    private Context context;
    private LayoutInflater inflater;
    private final List<String> questionList;
    /**
     * Each element is expected to be a List<String>; getChildrenCount and getChild cast it, so any
     * other type throws ClassCastException when that group is read.
     */
    private final List<Object> answerList;
    private final Typeface face;

    public ExpandableAdapter(Context c, List<String> questions, List<Object> answers) {
        questionList = questions;
        answerList = answers;
        context = c;
        // Resources.getFont requires API level 26 or later.
        face = context.getResources().getFont(R.font.samsung_one_400);
    }

    @Override
    public int getGroupCount() {
        return questionList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<String> s = (List<String>) answerList.get(groupPosition);
        return s.size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return questionList.get(groupPosition);
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        List<String> s = (List<String>) answerList.get(groupPosition);
        return s.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups, since the first answer of every group gets 0;
        // hasStableIds accordingly reports false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View v, ViewGroup viewGroup) {
        View convertView = v;
        if (convertView == null) convertView = inflater.inflate(R.layout.faq_question, null);

        // The faq_question layout's root must be a CheckedTextView; its checked state follows
        // isExpanded on every bind.
        CheckedTextView ctv = (CheckedTextView) convertView;
        ctv.setText(questionList.get(groupPosition));
        // getDimensionPixelOffset already returns pixels, so the size is passed as COMPLEX_UNIT_PX
        // to avoid scaling it a second time.
        ctv.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelOffset(R.dimen.main_text_size));
        ctv.setTypeface(face);
        ctv.setChecked(isExpanded);
        ctv.setTextColor(context.getResources().getColor(R.color.black, null));

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        View convertView = view;
        if (convertView == null) convertView = inflater.inflate(R.layout.faq_answer, null);

        TextView answerTV = convertView.findViewById(R.id.answer);
        answerTV.setText(getChild(groupPosition, childPosition));
        answerTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelOffset(R.dimen.sub_text_size));
        answerTV.setTypeface(face);
        answerTV.setTextColor(context.getResources().getColor(R.color.sub_text_color, null));

        View viewDivider = convertView.findViewById(R.id.divider);
        // The divider is hidden for every answer of the last question and shown for all others;
        // with 4 questions, only the answers of group 3 hide it.
        if (groupPosition == questionList.size() - 1) viewDivider.setVisibility(View.GONE);
        else viewDivider.setVisibility(View.VISIBLE);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        return false;
    }


    public void setInflater(LayoutInflater li) {
        inflater = li;
    }
}
