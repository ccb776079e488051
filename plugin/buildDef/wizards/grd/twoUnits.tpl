id=Two Columns
fileName=twoUnits.grd
desc=A page whose content has a main unit and a side unit.
