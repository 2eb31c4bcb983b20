package com.fenlaren.mastergolf.data.View;

/**
 * すべていろいろカテゴリメイン画面データ
 */

public class FilterViewData {
}
