/*
 * Serializable holder that carries one Data object in its public bean field.
 */
package com.ralvivex;

import com.ralvivex.model.Data;

import java.io.Serializable;

public class ClusterBean implements Serializable{
    public Data bean;
}
