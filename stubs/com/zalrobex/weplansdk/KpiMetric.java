// Stands in for the measurement SDK's KPI settings marker (com.zalrobex.weplansdk.KpiMetric), which
// is not in this tree.
package com.zalrobex.weplansdk;

public interface KpiMetric {
}
