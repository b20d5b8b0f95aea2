package app.chart;

import android.content.Context;
import android.graphics.Color;

import i.a.g.a_2;
import i.a.h.b_2;

/**
 * Builds a pie chart from the project budget breakdown data.
 */
public class PieChartBuilder extends ChartBuilder {
    public double[] budgetValues;
    public int[] budgetColors;
    public String[] budgetLabels;

    public PieChartBuilder(double[] budgetValues, int[] budgetColors, String[] budgetLabels) {
        this.budgetValues = budgetValues;
        this.budgetColors = budgetColors;
        this.budgetLabels = budgetLabels;
    }

    public i.a.b_2 buildChart(Context context) {
        b_2 renderer = createBarRenderer(budgetColors);
        renderer.c(false);
        renderer.d(false);
        renderer.a(true);
        renderer.c(Color.WHITE);
        renderer.a(15.0F);
        renderer.d(Color.BLACK);
        renderer.d(0.8f);
        renderer.e(60);
        renderer.b(false);

        // total only decides whether a dataset is built. With empty values, all zeros or a sum of
        // zero or less, budget stays null and null is passed on.
        double total = 0;
        for (double value : budgetValues) {
            total += value;
        }

        a_2 budget = null;
        if (total > 0)
            budget = createPieDataset("Project budget", budgetValues);

        return i.a.a_2.a(context, budget, renderer);
    }

    public a_2 createPieDataset(String title, double[] budgetValues) {
        a_2 catBudget = new a_2(title);

        // budgetLabels must be at least as long as budgetValues, since labels are matched by
        // index. The parameter hides the field of the same name.
        for (int i = 0; i < budgetValues.length; i++) {
            catBudget.a(budgetLabels[i], budgetValues[i]);
        }
        return catBudget;
    }
}
