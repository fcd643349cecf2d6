/*
 * Name and id pairs that fill the two InfrastructureData lists in Data.
 */
package com.ralvivex.model;

public class InfrastructureData {

	public String infrastructureName;
	public String infrastructureId;
	public String bicycleModelName;
	public String bicycleModelId;
}
