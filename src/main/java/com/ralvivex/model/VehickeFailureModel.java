/*
 * Fault id and name pair that VehicleAdapter.getChoiceData builds from each chosen Data.
 */
package com.ralvivex.model;

/**
 * 用于用户提交数据到服务器时
 */

public class VehickeFailureModel {
    public String faultTypeId;//故障类型ID
    public String faultTypeName;//故障类型
}
