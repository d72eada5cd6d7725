/*
 * Memo fields as strings, the same as Memory but without the reminder's nickname.
 */
package com.dalberix.client.launcher.controller.data;

public class MemoryBean {
    public String MemoId;
    public String ReminderUserId;
    public String ReminderTime;
    public String Content;
    public String EndDate;
    public String StartDate;
}
