<?xml version="1.0" encoding="UTF-8"?>
<tileset version="1.10" name="cells" tilewidth="24" tileheight="24" tilecount="6" columns="0">
 <grid orientation="orthogonal" width="1" height="1"/>
 <tile id="0"><properties><property name="type" value="brick"/></properties><image width="24" height="24" source="../image/brick.png"/></tile>
 <tile id="1"><properties><property name="type" value="metal"/></properties><image width="24" height="24" source="../image/metal.png"/></tile>
 <tile id="2"><properties><property name="type" value="grass"/></properties><image width="24" height="24" source="../image/grass.png"/></tile>
 <tile id="3"><properties><property name="type" value="sea"/></properties><image width="24" height="24" source="../image/sea.png"/></tile>
 <tile id="4"><properties><property name="type" value="snow"/></properties><image width="24" height="24" source="../image/snow.png"/></tile>
 <tile id="5"><properties><property name="type" value="sand"/></properties><image width="24" height="24" source="../image/sand.png"/></tile>
</tileset>
