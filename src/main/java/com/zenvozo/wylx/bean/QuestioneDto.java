/*
 * Serializable exam question with its type code, options, answer key and analysis, plus flags for
 * whether it was answered, whether the answer was right, and whether to show the right answer.
 */
package com.zenvozo.wylx.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class QuestioneDto implements Serializable{

    private static  final long serialVersionUID = 1;

    public String id;
    public int position;
    public String question;
    //1单选,2多选,3判断
    public int type;

    public ArrayList<OptionDto> options = new ArrayList<>();
    public String answers;
    public String analyse;
    public String wrongTag;

    public boolean answered = false;
    /**
     * Starts true, so a question counts as right until code sets this false.
     */
    public boolean answerRight = true;
    //默认是否显示正确答案
    public boolean showRight = false;
   public String rawOptions;
    public String localType;

    public String businesstype;
    public String imgurl;//题目的图片url
    public String chapter;

    public static class Type{
        public final static int TYPE_SINGLE = 1;
        public final static int TYPE_MULTI = 2;
        public final static int TYPE_JUDGE = 3;
    }
}
