/*
 * Base for event, rate and value metrics: a category and a name, both fixed when the object is
 * built.
 */
package com.torsara.utilities.metric;

public abstract class Metric {
    private final MetricCategory _category;
    private final String _name;
    
    public Metric(MetricCategory category, String name){
        _category = category;
        _name = name;
    }
    
    public MetricCategory getCategory(){
        return _category;
    }
    
    public String getName(){
        return _name;
    }
}
