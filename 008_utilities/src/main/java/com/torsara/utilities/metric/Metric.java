/*
 * Base for the metric types, holding the category and name that Jackson writes as Category and
 * Name for every subclass, next to that subclass's own data.
 */
package com.torsara.utilities.metric;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Represents a statistic that can be gathered.
 */
public abstract class Metric
{
    private final MetricCategory _category;
    private final String _name;

    public Metric(MetricCategory category, String name)
    {
        this._category = category;
        this._name = name;
    }

    @JsonProperty("Category")
    public MetricCategory getCategory() { return this._category; }

    @JsonProperty("Name")
    public String getName() { return this._name; }
}
