/*
 * Holds a battery percentage as a string and formats it into a watch battery alert.
 */
package com.elmerex.watch.network.http.event.msgCenter;

/**
 * 电量的值
 */
public class ValueValtage extends Value {
    private String voltage;//电量百分比
    public ValueValtage(){

    }
    public void setVoltage(String voltage) {
        this.voltage = voltage;
    }

    public String getVoltage(){
        return voltage;
    }
    /**
     * The value is appended unchanged before "%", so "80" ends the text with 80%, and a null value
     * prints as null%.
     */
    @Override
    public String getString(){
        return "手表电量提醒："+voltage+"%";
    }
}
