package com.evdenor.xnapppresales.forms;

/**
 * The task screen TaskList opens when the layout version is not 0: the same tabbed task screen
 * (instruction, image and audit tabs) as TaskMain.
 */
public class TaskMainV2 extends TaskMain {
}
