/*
 * Book entry for a list, with every field, including the id, held as a string.
 */
package com.tormelin.beandata.list;

// 列表书籍信息
public class ListBookData {

    public String cover;
    public String name;
    public String author;
    public String bookId;
    public String introduce;
    public String score;
    public String readNum;
    public String category;
}
