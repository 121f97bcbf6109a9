/*
 * Supplies the orders table SQL: an autoincrement id and one non-null text column; "if not exists"
 * makes rerunning it harmless.
 */
package com.ixvevio.pay.db;

public class OrderSchema {
    public static String createTableSql() {
        String sql = " create table if not exists orders(" +
                "_id integer primary key autoincrement, " +
                "_order text not null " +
                ") ";

        return sql;
    }
}
