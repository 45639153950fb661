package lkds.smarttool;

/**
 * Selects which edit activity OfficialValues2Activity opens for an item.
 */
enum OfficialValuesDataFormType
{
    nonexistent, // not exists, default value
    withCheckBox,
    withSpinner,
    withSpinnerAndInverse,
    withSpinnerAndCheckbox,
    with3CheckBoxes,
}
