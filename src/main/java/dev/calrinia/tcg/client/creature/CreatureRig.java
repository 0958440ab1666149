/*
 * Builds a creature's model mesh at construction time, choosing a builder from the kind's family.
 * Dragons, humanoid wings, clocks and furballs are assembled here as trees of bones carrying
 * lofts, rods, boxes and membranes, while humanoids and expansion kinds are handed to separate
 * sculpt classes. Every shape is added to the single shared mesh, and each bone's offset is
 * relative to its parent. The baby flag and kind checks change sizes and add or drop features.
 */
package dev.calrinia.tcg.client.creature;

import dev.calrinia.tcg.entity.CreatureKind;

import java.util.Set;

import net.minecraft.client.model.geom.ModelPart;

/** Creature meshes built from stretched boxes, tapered rods, lofts and membranes. */
public final class CreatureRig {
    public final CreatureMesh mesh = new CreatureMesh();
    public final CreatureKind kind;
    public final boolean baby;

    public CreatureRig(CreatureKind kind, boolean baby) {
        this.kind = kind;
        this.baby = baby;
        // True for mage and hero kinds, and for expansion kinds other than the scapegoat whose
        // anatomy is not one of the five listed plant-like names; an expansion kind with anatomy
        // "tree" gets false. The flag is set before the switch, so every builder runs with it
        // already in place.
        mesh.detailedUv = kind.family == CreatureKind.Family.MAGE || kind.family == CreatureKind.Family.HERO
                || (kind.family == CreatureKind.Family.EXPANSION && kind != CreatureKind.SCAPEGOAT
                && !Set.of("plant","tree","flower","mushroom","pumpkin").contains(kind.profile().anatomy()));
        // Families without a case fall to default and get no shapes beyond the mesh's root.
        switch (kind.family) {
            case DRAGON -> dragon();
            case MAGE, HERO -> humanoid();
            case CLOCK -> clock();
            case FURBALL -> kuriboh();
            case EXPANSION -> new SpeciesSculpt(mesh, kind, baby);
            default -> { }
        }
    }

    private ModelPart bone(ModelPart parent, String name, float x, float y, float z) { return mesh.bone(parent, name, x, y, z); }
    private void box(ModelPart part, int texture, float x, float y, float z, float w, float h, float d) { mesh.box(part, texture, x, y, z, w, h, d); }
    private void rod(ModelPart part, int texture, float x, float y, float z, float x2, float y2, float z2, float r1, float r2) {
        // Wraps the loose coordinates into points; every rod built through this class passes the
        // same final argument of 6.
        mesh.rod(part, texture, new CreatureMesh.Point(x,y,z), new CreatureMesh.Point(x2,y2,z2), r1, r2, 6);
    }
    private void spike(ModelPart part, int texture, float x, float y, float z, float x2, float y2, float z2, float r) {
        // A spike is a rod whose end radius is fixed at 0.08, so it narrows almost to a point.
        rod(part, texture, x, y, z, x2, y2, z2, r, 0.08F);
    }
    private void loft(ModelPart part,int texture,float z0,float z1,float sx0,float sy0,float sx1,float sy1,float oy0,float oy1){ mesh.loft(part,texture,z0,z1,sx0,sy0,sx1,sy1,oy0,oy1); }

    private void dragon() {
        boolean silver = kind == CreatureKind.BLUE_EYES;
        boolean black = kind == CreatureKind.RED_EYES;
        boolean round = kind == CreatureKind.BABY_DRAGON;
        // The baby check comes first, so a baby Baby Dragon gets 17, not 21.
        float length = baby ? 17 : round ? 21 : 26;
        float girth = round ? 10.5F : 8.5F;
        float headSize = baby ? 1.32F : round ? 1.22F : 1.08F;
        float neckStep = baby ? 3.5F : round ? 3.8F : 4.8F;
        ModelPart body = bone(mesh.root, "body", 0, -20, 3);
        // Two lofts make the trunk and overlap between z -3.3 and -3. With girth 8.5, the front
        // widens from 6.375 to 8.5 and the rear narrows to about 4.93.
        loft(body,0,-length/2,-3,girth*.75F,girth*.82F,girth,girth*.95F,-1,0);
        loft(body,0,-3.3F,length/2,girth,girth*.95F,girth*.58F,girth*.65F,0,1);
        ModelPart chest = bone(body, "chest", 0, -1f, -length/2+1);
        loft(chest,1,-5,1,girth*.68F,6,girth*.96F,6.8F,-1,0);
        for (int i=0;i<5;i++) {
            // Five plates are spaced evenly along the belly; with length 26 their z offsets are
            // -11, -6.6, -2.2, 2.2 and 6.6.
            ModelPart plate=bone(body,"belly_"+i,0,5.1F,-length/2+2+i*(length-4)/5F);
            loft(plate,2,-1.5F,1.5F,girth*.62F,1,girth*.56F,1.2F,0,.2F);
        }
        ModelPart neck=chest;
        // Each neck bone is parented to the previous one, so the offsets stack. The radius falls
        // by 0.43 per segment (4.7, 4.27, 3.84, 3.41, times 1.03 when round). The second rod is a
        // thinner underside strip in texture 2.
        for(int i=0;i<4;i++){neck=bone(neck,"neck_"+i,0,i==0?-3:-neckStep,i==0?-3:-1.6F);float r=(4.7F-i*.43F)*(round?1.03F:1);rod(neck,0,0,.5F,0,0,-neckStep-.35F,-1.6F,r,r-.22F);rod(neck,2,0,-.7F,-r*.78F,0,-neckStep+.7F,-1.6F-r*.78F,r*.52F,r*.46F);}
        ModelPart head=bone(neck,"head",0,-neckStep,-2);
        // Round kinds keep a snout of 7 even as babies.
        float snout = round ? 7 : (baby ? 10 : 13);
        // Broad tapered skull and snout.
        loft(head,0,-6,4,6*headSize,4.5F*headSize,4.4F*headSize,4.6F*headSize,-1,-1);
        loft(head,1,-snout-4,-5,3.4F*headSize,2.15F*headSize,5.4F*headSize,3.7F*headSize,.2F,-1);
        ModelPart jaw=bone(head,"jaw",0,2.7F,0); loft(jaw,2,-snout-3.6F,-1,3.25F*headSize,1.1F,4.5F*headSize,1.5F,0,0); box(jaw,4,-2.6F,-1.14F,-snout-2,5.2F,.2F,snout-1);
        for(int side:new int[]{-1,1}){
            ModelPart eye = bone(head,"eye_"+side,side*5.5F*headSize,-1.65F,-5.1F);
            box(eye,4,-.35F,-1.25F,-2.3F,.7F,2.5F,4.1F); box(eye,5,side<0?-.47F:.38F,-.98F,-2,.09F,1.9F,3.4F); box(eye,4,side<0?-.55F:.5F,-.8F,-1.2F,.04F,1.55F,.48F); box(eye,6,side<0?-.58F:.53F,-.85F,-1.9F,.02F,.4F,.5F);
            ModelPart upper=bone(head,"eyelid_"+side,side*5.5F*headSize,-2.94F,-5.1F); box(upper,1,side<0?-.73F:.64F,0,-2.4F,.09F,2.64F,4.25F);
            rod(head,1,side*4.9F*headSize,-3.3F,-8,side*5.6F*headSize,-3.7F,-2.5F,1,.25F);
            if(round) spike(head,2,side*3.7F*headSize,-4,1,side*5,-(baby?6:8),baby?4F:7F,baby?1.1F:1.5F);
            else{rod(head,1,side*3.7F*headSize,-4,1,side*(baby?5:6.8F),baby?-7:-8,baby?6:9,baby?1.5F:2,1.05F);spike(head,1,side*(baby?5:6.8F),baby?-7:-8,baby?5.7F:8.7F,side*(baby?5.7F:8.1F),baby?-8.7F:-11,baby?10:18,1.08F);}
            if(!round){spike(head,1,side*4.5F,1,2,side*7,2,13,1.6F); if(black) spike(head,7,side*5,-2,1,side*10,-7,8,1.5F);}    
            box(head,4,side*2.2F-.5F,-1.67F,-snout-2.5F,1,.22F,1.8F);
            // Three spikes per side, 3 units apart along the snout, each pointing toward +y.
            for(int i=0;i<3;i++) spike(head,6,side*3.2F,1.6F,-snout-1+i*3,side*3.2F,3.4F,-snout-1+i*3,.55F);
            if (kind == CreatureKind.THOUSAND_DRAGON) {
                ModelPart whisker=bone(head,"whisker_"+side,side*3.5F,2,-snout-1);rod(whisker,6,0,0,0,side*6,2,-3,.6F,.4F);rod(whisker,6,side*6,2,-3,side*10,-2,-1,.38F,.08F);
            }
        }
        if(silver||black)for(int i=0;i<4;i++)spike(body,1,0,-6,-5+i*5,0,-10,-2+i*5,1.5F);
        ModelPart tail = body; int parts = baby ? 7 : 9; float step = baby ? 3.2F : (round ? 4.2F : 5.5F);
        // The taper is spread over the segment count. With 9 adult parts it is about 0.533, so the
        // radius runs from 5.2 down to about 0.93, and the 0.35 floor guards against going
        // negative. Only the first segment is offset by length/2-1 from the body; later ones sit
        // one step behind their parent. Only the first seven segments carry spikes.
        for(int i=0;i<parts;i++){tail=bone(tail,"tail_"+i,0,i==0?1:0,i==0?length/2-1:step);float taper=4.8F/parts,r=Math.max(.35F,5.2F-i*taper);loft(tail,0,-.4F,step+.1F,r,r*.86F,Math.max(.18F,r-taper),Math.max(.15F,(r-taper)*.86F),0,-.2F); if(!round&&i<7)spike(tail,1,0,-r*.8F,1,0,-r*.8F-2.5F,3,1.05F-i*.09F);}    
        // Even indices are left and odd are right; indices 2 and 3 are the hind legs, at z
        // +0.36*length (9.36 for length 26). Each leg chains thigh, shin and foot, and each foot
        // has three clawed digits.
        for(int i=0;i<4;i++){int s=i%2==0?-1:1;boolean back=i>=2;ModelPart leg=bone(body,"limb_"+i,s*(back?5.4F:6),3,back?length*.36F:-length*.36F);rod(leg,0,0,0,0,s*1.6F,7,back?2:-1,back?3.4F:2.5F,2);ModelPart shin=bone(leg,"lower_"+i,s*1.6F,6.5F,back?2:-1);rod(shin,1,0,0,0,0,6.2F,-1,2,1.35F);ModelPart foot=bone(shin,"foot_"+i,0,6,-1);loft(foot,0,-4,1,2.1F,1.3F,2,1.5F,.7F,.1F);for(int t=0;t<3;t++){ModelPart digit=bone(foot,"finger_dragon_"+i+"_"+t,(t-1)*1.65F,1,-2.8F);rod(digit,0,0,0,0,0,.3F,-1.5F,.66F,.45F);spike(digit,6,0,.3F,-1.4F,0,1.4F,-3.8F,.48F);}}
        batWings(body,baby?1.12F:1,round?.64F:1);
    }

    /**
     * The arm rod and a five-point inner membrane are built first. A wingtip bone then sits at the
     * arm's end and fans a seven-point membrane from its origin, with finger rods drawn to points
     * 1, 3 and 5. With s and span at 1, the arm reaches 19 and the tip 29; s scales only the tip.
     */
    private void batWings(ModelPart body,float s,float span){for(int side:new int[]{-1,1}){ModelPart arm=bone(body,"wing_"+side,side*5,-5,-5);float extent=19*span;rod(arm,1,0,0,0,side*extent,-2,-3,1.7F,1);mesh.membrane(arm,3,new CreatureMesh.Point(0,0,0),new CreatureMesh.Point(side*extent,0,-3),new CreatureMesh.Point(side*extent,0,13),new CreatureMesh.Point(side*7,0,16),new CreatureMesh.Point(0,0,9));ModelPart fold=bone(arm,"wingtip_"+side,side*extent,-2,-3);float tip=29*span*s;CreatureMesh.Point[] p={new CreatureMesh.Point(side*tip,0,-9),new CreatureMesh.Point(side*tip*.83F,0,12),new CreatureMesh.Point(side*tip*.62F,0,12),new CreatureMesh.Point(side*tip*.55F,0,29),new CreatureMesh.Point(side*tip*.3F,0,19),new CreatureMesh.Point(side*tip*.12F,0,31),new CreatureMesh.Point(0,0,16)};mesh.membrane(fold,3,new CreatureMesh.Point(0,0,0),p);rod(fold,1,0,0,0,side*tip,0,-9,1,.2F);for(int visible:new int[]{1,3,5}){CreatureMesh.Point q=p[visible];rod(fold,1,0,-.05F,0,q.x(),q.y()-.05F,q.z(),.58F,.15F);}spike(fold,6,0,0,0,side*2,-4,-3,1);}}

    /**
     * Avian wings attach to the bone registered as "chest", so they depend on the sculpt having
     * created a bone with that name.
     */
    private void humanoid(){if(kind==CreatureKind.DARK_MAGICIAN)new DarkMagicianSculpt(mesh,baby);else if(kind==CreatureKind.DARK_MAGICIAN_GIRL)new DarkMagicianGirlSculpt(mesh,baby);else new HumanoidSculpt(mesh,kind,baby);if(kind==CreatureKind.AVIAN)featherWings(mesh.bones.get("chest"),baby?.82F:1.03F);}

    /**
     * Every length and radius is multiplied by s. Five inner feathers step outward by 1.9*s, and
     * seven outer feathers hang from the wingtip bone at the inner rod's end.
     */
    private void featherWings(ModelPart parent,float s){for(int side:new int[]{-1,1}){ModelPart inner=bone(parent,"wing_"+side,side*2,-1,3);rod(inner,6,0,0,0,side*10*s,-4*s,1,1.7F*s,1.1F*s);for(int f=0;f<5;f++){ModelPart feather=bone(inner,"feather_inner_"+side+"_"+f,side*f*1.9F*s,-f*.65F*s,1.1F);rod(feather,6,0,0,0,side*2*s,0,(7+f*.7F)*s,1.3F*s,.15F);}ModelPart outer=bone(inner,"wingtip_"+side,side*10*s,-4*s,1);rod(outer,6,0,0,0,side*12*s,-3*s,0,1.1F*s,.3F*s);for(int f=0;f<7;f++){ModelPart feather=bone(outer,"feather_outer_"+side+"_"+f,side*f*1.7F*s,-f*.43F*s,.3F);rod(feather,6,0,0,0,side*(4+f*.55F)*s,0,(12-f*.9F)*s,1.24F*s,.1F);}}}

    private void clock() {
        ModelPart body = bone(mesh.root, "body", 0, baby ? -12 : -14, 0);
        // A rod with equal end radii along z forms a thick cylindrical case, with radius 7 for
        // babies and 6 for adults.
        ModelPart chest = bone(body, "chest", 0, 0, 0); rod(chest, 7, 0, 0, -1.8F, 0, 0, 1.8F, baby ? 7 : 6, baby ? 7 : 6);
        ModelPart head = bone(chest, "head", 0, 0, -2); rod(head,8,0,0,-.32F,0,0,-.06F,baby ? 6.2F : 5.2F,baby ? 6.2F : 5.2F);
        // Marks are placed at 30-degree steps on a 4.4 circle: i=0 lands at (0,-4.4) and i=3 at
        // (4.4,0).
        for (int i=0;i<12;i++){double a=i*Math.PI/6;ModelPart mark=bone(head,"hour_"+i,(float)Math.sin(a)*4.4F,-(float)Math.cos(a)*4.4F,-.42F);box(mark,4,-.18F,-.37F,-.04F,.36F,.74F,.06F);}    
        for(int s:new int[]{-1,1}){ModelPart eye=bone(head,"eye_"+s,s*1.75F,-1.7F,-.5F); box(eye,6,-.75F,-1,-.02F,1.5F,2,.13F);box(eye,5,-.32F,-.8F,-.16F,.64F,1.6F,.1F);ModelPart lid=bone(head,"eyelid_"+s,s*1.75F,-2.8F,-.67F);box(lid,8,-.85F,0,0,1.7F,2.2F,.1F);}    
        // Two hands of lengths 2.7 and 3.7 are staggered 0.12 apart in z so they do not overlap.
        ModelPart jaw=bone(head,"jaw",0,2,-.55F); box(jaw,4,-1,.1F,0,2,.5F,.15F);for(int i=0;i<2;i++){ModelPart hand=bone(head,"clockhand_"+i,0,0,-.68F-i*.12F);box(hand,4,-.23F,-(i==0?2.7F:3.7F),-.03F,.46F,i==0?2.7F:3.7F,.09F);}    
        ModelPart hat=bone(head,"hat",0,-6,1);spike(hat,11,0,0,0,0,-5,0,2.4F);
        // arms and legs; limb 1 carries the staff
        for(int s:new int[]{-1,1})for(int j=0;j<2;j++){int i=(s<0?0:1)+j*2;ModelPart arm=bone(body,"limb_"+i,s*(j==0?5.6F:2.5F),j==0?0:5,0);rod(arm,11,0,0,0,s*(j==0?2.5F:0),3,0,.9F,.7F);ModelPart lower=bone(arm,"lower_"+i,s*(j==0?2.5F:0),2.6F,0);rod(lower,7,0,0,0,0,3,0,.7F,.7F);ModelPart foot=bone(lower,"foot_"+i,0,2.7F,0);box(foot,6,-1.3F,0,-1.8F,2.6F,1.4F,2.6F);if(i==1){ModelPart staff=bone(foot,"staff",0,0,-1);rod(staff,11,0,-10,0,0,3,0,.35F,.35F);rod(staff,8,0,-10,-.2F,0,-10,.2F,1.7F,1.7F);}}    
    }


    private void kuriboh() {
        boolean winged = kind==CreatureKind.WINGED_KURIBOH;
        float r = baby?6.5F:6;
        // Body, chest and head share one origin, so the head lofts alone give the round shape: one
        // front half and one rear half, joined with a 0.2 overlap.
        ModelPart body=bone(mesh.root,"body",0,-9,0);ModelPart furChest=bone(body,"chest",0,0,0);ModelPart head=bone(furChest,"head",0,0,0);loft(head,0,-4.4F,-.2F,r*.78F,r*.82F,r,r,0,0);loft(head,0,-.4F,4.8F,r,r,.58F*r,.63F*r,0,0);
        // Three rings of twelve locks sit at 0.9*r, and odd rows are turned half a step (15
        // degrees). The rows sit at z -2.2, 0.1 and 2.4, and every lock where (i+row)%3 is 0 uses
        // texture 1.
        for(int row=0;row<3;row++)for(int i=0;i<12;i++){double a=(i+row%2*.5)*Math.PI/6;float x=(float)Math.cos(a)*r*.9F,y=(float)Math.sin(a)*r*.9F,z=-2.2F+row*2.3F;ModelPart locks=bone(head,"fur_"+row+"_"+i,x,y,z);spike(locks,(i+row)%3==0?1:0,0,0,0,x*.28F,y*.28F+1.1F,1.7F,1.6F);}    
        for(int s:new int[]{-1,1}){ModelPart eye=bone(head,"eye_"+s,s*2.6F,-1,-4.7F);loft(eye,4,-.38F,.38F,2.12F,2.4F,2.12F,2.4F,0,0);loft(eye,5,-.51F,-.42F,1.72F,2,1.72F,2,0,0);loft(eye,4,-.62F,-.55F,.86F,1.44F,.86F,1.44F,0,0);box(eye,6,-.75F,-1.25F,-.71F,.73F,.9F,.06F);ModelPart eyelid=bone(head,"eyelid_"+s,s*2.6F,-3.5F,-5.57F);box(eyelid,0,-2.2F,0,0,4.4F,4.95F,.08F);}    
        ModelPart jaw=bone(head,"jaw",0,2.4F,-4.57F);box(jaw,4,-.6F,0,0,1.2F,.25F,.12F);
        // Paws 0 and 1 sit at x ±5, y 1; paws 2 and 3 sit at x ±3, y 5. Each ends in three toe
        // spikes.
        for(int i=0;i<4;i++){int s=i%2==0?-1:1;ModelPart paw=bone(body,"limb_"+i,s*(i<2?5:3),i<2?1:5,0);rod(paw,0,0,0,0,s*.4F,2,0,1.2F,.8F);ModelPart shin=bone(paw,"lower_"+i,s*.4F,1.7F,0);rod(shin,7,0,0,0,0,1.8F,-1,.75F,.7F);ModelPart palm=bone(shin,"foot_"+i,0,1.3F,-1);for(int t=0;t<3;t++)spike(palm,7,(t-1)*.7F,0,0,(t-1)*.85F,.6F,-2.3F,.55F);}    
        if(winged)featherWings(furChest,baby?.54F:.62F);    
    }
}
