/*
 * Pairs one shelf entry with an integer type code and its recommendation list as one serializable
 * carrier.
 */
package com.tormelin.beandata.shelf;

import java.io.Serializable;
import java.util.List;

/**
 * <p>
 * 描述:书架请求时获取到的Data数据对象，在客户端里层层转化和使用
 */

public class ShelfDataWrapper implements Serializable {
   public BookShelfData bookShelfData;//书架数据
   public int clientType ;//书架数据类型
   //打标用到的RecommList
   public List<RecomsData> Recoms;
}
