id=Blank Page
fileName=blank.grd
desc=A page with an empty head, content and foot.
