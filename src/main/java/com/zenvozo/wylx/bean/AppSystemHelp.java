/*
 * Serializable holder for one help entry: a question and its answer text.
 */
package com.zenvozo.wylx.bean;

import java.io.Serializable;

public class AppSystemHelp implements Serializable {
    private static final long serialVersionUID = 1L;
    public String question;
    public String answer;
}
