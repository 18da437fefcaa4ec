/*
 * Builds a WHERE clause string by appending fragments to one buffer in call order, with every
 * method returning this for chaining. No spaces are added around comparison operators, so
 * with("age").greaterThan(18).and().with("name").Equals("'x'") yields age>18 AND name='x'. Values
 * are concatenated as given, so any quotes a text value needs must already be part of it.
 */
package com.zalrenex.maas360.android.utilities;

import java.util.List;

public class SQLWhereMaker {


    private StringBuffer buffer =null;
    public SQLWhereMaker(){
        buffer = new StringBuffer();
    }

    public SQLWhereMaker with(String column){
        buffer.append(column);
        return this;
    }

    public SQLWhereMaker lessThan(Object value) {
        buffer.append("<"+value);
        return this;
    }
    public SQLWhereMaker greaterThan(Object value) {
        buffer.append(">"+value);
        return this;
    }

    public SQLWhereMaker lessThanEquals(Object value) {
        buffer.append("<="+value);
        return this;
    }

    public SQLWhereMaker greaterThanEquals(Object value) {
        buffer.append(">="+value);
        return this;
    }

    public SQLWhereMaker Equals(Object value) {
        buffer.append("="+value);
        return this;
    }

    public SQLWhereMaker notEquals(Object value) {
        buffer.append("!="+value);
        return this;
    }


    public SQLWhereMaker and() {
        buffer.append(" AND ");
        return this;
    }

    public SQLWhereMaker or() {
        buffer.append(" OR ");
        return this;
    }

    public SQLWhereMaker openBrace() {
        buffer.append("(");
        return this;
    }
    public SQLWhereMaker closeBrace() {
        buffer.append(")");
        return this;
    }
    /**
     * With ["1","2"] this appends " IN (1, 2) "; an empty list appends " IN () ".
     */
    public SQLWhereMaker in(List<String> strings){
        buffer.append(" IN ("+ listToCommaSeparated(strings) +") ");
        return this;
    }

    /**
     * Joins with ", " between items and none after the last, e.g. ["a","b","c"] gives "a, b, c".
     */
    public String listToCommaSeparated(List<String> strings){
        StringBuilder builder = new StringBuilder();
        for(int i=0;i<strings.size();i++){
            builder.append(strings.get(i));
            if(i!=strings.size()-1){
                builder.append(", ");
            }
        }

        return builder.toString();
    }

    /**
     * Same text as toString; the buffer is not cleared, so later calls keep extending the clause.
     */
    public String make(){
        return buffer.toString();
    }



    @Override
    public String toString() {
        return buffer.toString();
    }


}
