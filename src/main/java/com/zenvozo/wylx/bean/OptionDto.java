/*
 * One answer choice of a question: its label, text, correctness and whether it is selected.
 */
package com.zenvozo.wylx.bean;

import java.io.Serializable;

public class OptionDto implements Serializable{

    private static  final long serialVersionUID = 1;

    public String choice;
    public String content;
    public boolean isRight;
    public boolean iSelected;

}
