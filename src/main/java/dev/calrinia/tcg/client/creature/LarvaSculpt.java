/*
 * Builds the skeleton and surface of every larva-type creature from one routine, with boolean
 * flags from the kind choosing each size, count and optional feature. A body and chest are placed
 * first, then a loop grows a run of segments from the chest, each taking the previous one as its
 * parent argument. The head is shaped after the loop, along one of three styles: a ringed toothed
 * mouth, flat face panels, or eyes with feelers. A final fit call takes a per-kind number.
 */
package dev.calrinia.tcg.client.creature;

import dev.calrinia.tcg.entity.CreatureKind;

import net.minecraft.client.model.geom.ModelPart;

final class LarvaSculpt extends SculptTools {
    LarvaSculpt(CreatureMesh mesh, CreatureKind k, boolean baby) {
        super(mesh, k, baby);
        // Any kind that matches none of these five flags gets the trailing defaults below (radius
        // 3.3, step 2.6, 11 segments), LARVAE_MOTH included.
        boolean dungeon = k==CreatureKind.DUNGEON_WORM, needle = k==CreatureKind.NEEDLE_WORM, leghul = k==CreatureKind.LEGHUL,
                blue = k==CreatureKind.KATTAPILLAR, petit = k==CreatureKind.PETIT_MOTH;
        float radius = dungeon?5.6f:needle?5.2f:leghul?2.9f:blue?4.4f:petit?4.9f:3.3f, step = dungeon?3.5f:needle?2.7f:leghul?2.4f:blue?2.5f:petit?3f:2.6f;
        int count = dungeon?16:needle?7:leghul?18:blue?8:petit?6:11;
        ModelPart body = b(mesh.root,"body",0,-radius-1,0);
        ModelPart chest = b(body,"chest",0,0,-3);
        // Only leghul lifts the head by -8, and its branch below hands the head name to reparent
        // with the neck part.
        ModelPart head = b(chest,"head",0,leghul?-8:0,-2);
        ModelPart segment = chest;
        if(leghul){
            rod(chest,2,0,0,0,0,-4,-1,radius,radius);
            ModelPart neck = b(chest,"spine_0",0,-4,-1);
            orb(neck,0,0,0,0,radius,radius,radius);
            rod(neck,2,0,0,0,0,-4,-1,radius,radius);
            mesh.reparent("head",neck,0,-4,-1);
        }
        // The segment variable is reassigned each pass and fed back as the next parent, so body
        // parts nest deeper each time. Only segment 0 uses a zero offset; every later one sits one
        // step further along.
        for(int i=0;i<count;i++){
            // The first two segments keep the full radius; the rest shrink with taper. Because the
            // divisor is count+2, taper never reaches zero. With the default radius 3.3 and count
            // 11, i=5 gives taper 1-5/13≈0.615 and r≈3.3·0.75≈2.48, and the last segment (i=10)
            // gives r≈1.65.
            float taper = 1f-(float)i/(count+2), r=radius*(i<2?1:.35f+.65f*taper);
            segment = b(segment,"segment_"+i,0,0,i==0?0:step);
            // Leghul pitches its first six segments one way and the rest the other; the other
            // kinds get no pitch, only the kind-dependent second angle.
            float pitch = leghul?(i<6?-.13f:.11f):0;
            pose(segment,pitch,dungeon?.085f:needle?.1f:petit?-.1f:.035f,0);
            orb(segment,0,0,0,0,r,r,step*.76f);
            if(leghul)mesh.loft(segment,2,-step*.3f,step*.3f,r*.88f,r*.75f,r*.88f,r*.75f,.55f,.55f);
            if(!dungeon&&!leghul) for(int s=-1;s<=1;s+=2){
                ModelPart leg=b(segment,"leg_grub_"+i+"_"+s,s*r*.78f,r*.65f,0);
                rod(leg,0,0,0,0,s*.8f,r*.35f,-.4f,.52f,.25f);
            }
            // For dungeon worms only segments whose index is a multiple of three get spikes (0, 3,
            // … 15, six of 16); needle and leghul get a pair on every segment.
            if(needle||dungeon||leghul)for(int s=-1;s<=1;s+=2)if(!dungeon|i%3==0)
                spike(segment,1,s*r*.7f,-r*.5f,0,s*(r+1.4f),-r-(needle?3.2f:1.5f),.8f,needle?.78f:.45f);
            if(petit||k==CreatureKind.LARVAE_MOTH)for(int s=-1;s<=1;s+=2){
                ModelPart spot=b(segment,"eye_spot_"+i+"_"+s,s*r*.94f,-r*.17f,0);
                orb(spot,1,0,0,0,.18f,r*.63f,step*.46f);
                orb(spot,4,s*.18f,0,0,.06f,r*.24f,step*.18f);
            }
            if(blue)for(int s=-1;s<=1;s+=2)orb(segment,7,s*r*.75f,-r*.75f,0,.36f,.32f,.3f);
        }
        orb(head,0,0,0,0,radius*(baby?1.13f:1),radius,radius*.78f);
        if(dungeon||needle){
            float z=-radius*.74f;
            orb(head,4,0,.2f,z,radius*.8f,radius*.78f,.3f);
            orb(head,7,0,.3f,z-.34f,radius*.38f,radius*.48f,.06f);
            // Teeth are spread evenly around the mouth ellipse: 14 for dungeon (about 0.449 rad
            // apart) and 10 for needle, starting at angle 0 on the side. Each spike points back
            // toward the centre.
            for(int j=0;j<(dungeon?14:10);j++){
                double a=j*Math.PI*2/(dungeon?14:10); float x=(float)Math.cos(a), y=(float)Math.sin(a);
                ModelPart tooth=b(head,"finger_tooth_"+j,x*radius*.75f,y*radius*.74f,z-.35f);
                spike(tooth,6,0,0,0,-x*1.65f,-y*1.65f,-.7f,.5f);
                if(dungeon)orb(head,5,x*radius*.88f,y*radius*.88f,z+.45f,.35f,.36f,.15f);
            }
            ModelPart jaw=b(head,"jaw",0,radius*.72f,z);
            rod(jaw,0,-radius*.5f,0,0,radius*.5f,0,0,.7f,.7f);
            if(needle)for(int s=-1;s<=1;s+=2){
                ModelPart feeler=b(head,"antenna_"+s,s*radius*.6f,-radius*.7f,0);
                rod(feeler,1,0,0,0,s*1.5f,-2,-3,.6f,.32f);rod(feeler,1,s*1.5f,-2,-3,s*2.7f,-1,-5,.32f,.06f);
            }
        }else{
            // Kattapillar swaps eyes and feelers for face panels, mirrored by s, and a panel on
            // its jaw.
            if(blue){SpeciesFace f=new SpeciesFace(mesh,false);float z=-radius*.79f;
                for(int s=-1;s<=1;s+=2)f.panel(head,4,z,.06f,s*.65f,-.7f,s*2.5f,-1.25f,s*1.9f,-.15f,s*.9f,-.1f);
                ModelPart jaw=b(head,"jaw",0,1.8f,z);
                f.panel(jaw,4,-.1f,.07f,-1,-.2f,0,.2f,1,-.2f,.5f,.6f,-.5f,.6f);
            }else{
            eyes(head,radius*.58f,-.8f,-radius*.8f,leghul?.65f:.9f,leghul);
            ModelPart jaw=b(head,"jaw",0,radius*.55f,-radius*.6f);orb(jaw,4,0,0,-.3f,1.3f,.48f,.14f);
            for(int s=-1;s<=1;s+=2){
                ModelPart feeler=b(head,"antenna_"+s,s*radius*.72f,-radius*.55f,0);
                // Petit moths get short rods as feelers; leghul gets longer, thicker spikes than
                // the other kinds.
                if(!petit)spike(feeler,1,0,0,0,s*(leghul?2f:.6f),-(leghul?3f:1.8f),-1,leghul?.6f:.32f);
                else rod(feeler,0,0,0,0,s*.6f,-.9f,-1,.4f,.18f);
                if(leghul){
                    ModelPart mandible = b(head,"claw_"+s,s*1.6f,1,-1.7f);
                    rod(mandible,1,0,0,0,s*1.6f,2,-2,.6f,.4f);
                    spike(mandible,1,s*1.6f,2,-2,s*.5f,3,-4,.4f);
                }
            }
            }
        }
        fit(leghul?24f:dungeon?19f:16f);
    }
}
