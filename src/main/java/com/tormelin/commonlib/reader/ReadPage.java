/*
 * Holds a reading position: the file and chapter being read, the list of files in its directory,
 * whether reading started from the bookshelf, the book id and an offset. All fields are public and
 * mutable. The two constructors differ only in setting offset, which the shorter one leaves at 0,
 * and toString prints every field under the label ReadData.
 */
package com.tormelin.commonlib.reader;

import java.util.ArrayList;

public class ReadPage {
    public String filePath;//当前文件路径

    public String chapterName;//当前章节的名称

    public int chapterIndex;//当前章节的index序

    /**
     * The caller's list reference is stored directly, so later changes to that list show through
     * here.
     */
    public ArrayList<String> currentDirectoryFileList;//当前目录下的文件列表

    public boolean fromBookShelf;//是否是书架点击进入的

    public String bookId;//书籍id

    public long offset;//偏移量

    public ReadPage(String filePath, String chapterName,int chapterIndex, ArrayList<String> currentDirectoryFileList, boolean fromBookShelf,String bookId) {
        this.filePath = filePath;
        this.chapterName = chapterName;
        this.chapterIndex = chapterIndex;
        this.currentDirectoryFileList = currentDirectoryFileList;
        this.fromBookShelf = fromBookShelf;
        this.bookId = bookId;
    }

    public ReadPage(String filePath, String chapterName,int chapterIndex, ArrayList<String> currentDirectoryFileList, boolean fromBookShelf,String bookId,long offset) {
        this.filePath = filePath;
        this.chapterName = chapterName;
        this.chapterIndex = chapterIndex;
        this.currentDirectoryFileList = currentDirectoryFileList;
        this.fromBookShelf = fromBookShelf;
        this.bookId = bookId;
        this.offset = offset;
    }

    @Override
    public String toString() {
        return "ReadData{" +
                "filePath='" + filePath + '\'' +
                ", chapterName='" + chapterName + '\'' +
                ", chapterIndex=" + chapterIndex +
                ", currentDirectoryFileList=" + currentDirectoryFileList +
                ", isFromBookShelf=" + fromBookShelf +
                ", bookId='" + bookId + '\'' +
                ", offset=" + offset +
                '}';
    }
}
