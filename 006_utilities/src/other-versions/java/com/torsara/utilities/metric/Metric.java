/*
 * Abstract base that holds a metric's category and name, both set at construction and exposed to
 * Jackson as "Category" and "Name".
 */
package com.torsara.utilities.metric;

import com.fasterxml.jackson.annotation.JsonProperty;

public abstract class Metric {

    private final MetricCategory _category;
    private final String _name;

	protected Metric(MetricCategory category, String name) {
		_category = category;
        _name = name;
	}

    @JsonProperty("Category")
	public MetricCategory getCategory() {
		return _category;
    }

    @JsonProperty("Name")
    public String getName() {
        return _name;
    }
}
