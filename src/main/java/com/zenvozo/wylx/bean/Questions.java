/*
 * Serializable page of questions with page count, total count and the paper's scoring rule,
 * defaulting to one page and zero questions.
 */
package com.zenvozo.wylx.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Questions implements Serializable{
    private static  final long serialVersionUID = 1;

    public ArrayList<QuestioneDto> questions = new ArrayList<>();
    public int totalPage = 1;
    public int total = 0;
    public TestPaperRuleDto testPaperRule;

}
