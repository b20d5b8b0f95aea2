/*
 * Turns parallel arrays of budget values, colours and labels into a pie chart view. buildChart
 * styles a renderer from createBarRenderer with one colour per slice and sums the values. It
 * builds the category dataset only when that sum is positive.
 */
package app.chart;

import android.content.Context;
import android.graphics.Color;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;

/**
 * Builds a pie chart from the project budget breakdown data.
 */
public class PieChartBuilder extends ChartBuilder {
    /**
     * budgetValues, budgetColors and budgetLabels are parallel; createPieDataset reads
     * budgetLabels[i] for each value, so labels must be at least as long as values.
     */
    public double[] budgetValues;
    public int[] budgetColors;
    public String[] budgetLabels;

    public PieChartBuilder(double[] budgetValues, int[] budgetColors, String[] budgetLabels) {
        this.budgetValues = budgetValues;
        this.budgetColors = budgetColors;
        this.budgetLabels = budgetLabels;
    }

    public GraphicalView buildChart(Context context) {
        DefaultRenderer renderer = createBarRenderer(budgetColors);
        renderer.setZoomEnabled(false);
        renderer.setPanEnabled(false);
        renderer.setApplyBackgroundColor(true);
        renderer.setBackgroundColor(Color.WHITE);
        renderer.setChartTitleTextSize(15.0F);
        renderer.setLabelsColor(Color.BLACK);
        renderer.setScale(0.8f);
        renderer.setLegendHeight(60);
        renderer.setShowLegend(false);

        double total = 0;
        for (double value : budgetValues) {
            total += value;
        }

        // With a total of zero or less, for example all values 0 or an empty array, budget stays
        // null and getPieChartView receives null.
        CategorySeries budget = null;
        if (total > 0)
            budget = createPieDataset("Project budget", budgetValues);

        return ChartFactory.getPieChartView(context, budget, renderer);
    }

    /**
     * Values come from the parameter but labels from the budgetLabels field.
     */
    public CategorySeries createPieDataset(String title, double[] budgetValues) {
        CategorySeries catBudget = new CategorySeries(title);

        for (int i = 0; i < budgetValues.length; i++) {
            catBudget.add(budgetLabels[i], budgetValues[i]);
        }
        return catBudget;
    }
}
